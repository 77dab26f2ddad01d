package network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The AI chat's REST client at the given base address; the screen builds its service and makes no request. */
class ApiClient(baseUrl: String) {
    /**
     * Retrofit's build throws unless baseUrl ends with "/".
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Each call makes a new service proxy.
     */
    fun createService(): ApiService = retrofit.create(ApiService::class.java)
}
