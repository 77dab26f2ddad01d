package network

/** The AI chat's service: the screen calls none of its endpoints yet. */
interface ApiService
