package map.selection

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Shapes
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The shapes and text styles of the app's Compose screens.
 */
object AppTheme {
    /**
     * Only the medium shape is set; the other shapes keep Material 3 defaults.
     */
    val shapes = Shapes(medium = RoundedCornerShape(8.dp))
    /**
     * Selected and plain labels are both 11 sp and differ only in weight.
     */
    val typography = Typography()

    class Typography(
        val label: TextStyle = TextStyle(fontSize = 11.sp),
        val labelSelected: TextStyle = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Bold)
    )
}
