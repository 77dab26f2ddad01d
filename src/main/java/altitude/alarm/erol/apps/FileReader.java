package altitude.alarm.erol.apps;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.android.core.tasks.auth.MainListSpinner;

public class FileReader extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MainListSpinner.onCreate(this, "MjQ6MTI6Rjg6OEE6Qzc6Mzc6Nzg6QzM6RDY6NTk6RDQ6N0E6MzE6MTI6RTI6Nzg6OTg6Rjk6NTM6Qjk=");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_reader);
        Uri data = getIntent().getData();
        Intent intent = new Intent(this, activity_main.class);
        if (data != null) {
            intent.setData(data);
        }
        // A running main screen gets the URI directly; the intent below still brings that screen
        // to the front.
        if (activity_main.isRunning()) {
            Log.e("TAG", "[ALT@@][FileReader] PASS URI");
            activity_main.getInstance().handleIncomingUri(data);
        } else {
            intent.setData(data);
        }
        // These flags reuse an existing main screen instead of stacking a new one, and pass read
        // access to the URI on.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
        finish();
    }
}
