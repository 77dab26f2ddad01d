package photos

/** The photos taken along a trip that go with its upload (UploadDataHolder.setTripData); none are kept yet. */
class ResourceHelper
