package altitude.alarm.erol.apps.recording

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Fotoğraf adı, koordinat ve açıklama verisini tutan model sınıfı.
 *
 * @param imgName     Görüntü dosya adı
 * @param lat         Enlem
 * @param lon         Boylam
 * @param actType     Aktivite türü
 * @param description Açıklama
 */
@Keep
data class ImagePointDoc(
    var imgName: String,
    var lat: Double,
    var lon: Double,
    var actType: Int,
    var description: String
) : Serializable {

    /**
     * Dosya adını yeniden oluşturur.
     *
     * @param name     Yeni temel ad
     * @param stable   true → name mevcut adın önüne eklenir
     * @param syncCounter 0 ise "name.jpg", değilse "name_syncCounter.jpg"
     */
    fun refreshName(name: String, stable: Boolean, syncCounter: Int) {
        // Stable mode prepends name to the current name, so the old extension and suffix are kept.
        // Example: name "a_", imgName "p.jpg" gives "a_p.jpg".
        imgName = if (stable) {
            name + imgName
        } else {
            // Example: name "img", counter 0 gives "img.jpg"; counter 3 gives "img_3.jpg".
            if (syncCounter == 0) "${name}.jpg"
            else "${name}_${syncCounter}.jpg"
        }
    }
}
