package altitude.alarm.erol.apps.form;

import app.geo.PrefsUtils;
import app.geo.TrailUtils;

import altitude.alarm.erol.apps.R;
import altitude.alarm.erol.apps.dialog_activity.dialog_activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import helpers.ResourceHelper;

/**
 * Form for a new upload or marker; submit returns the entered fields to the caller via setResult.
 * When act_code is 112 the submit stays disabled until a photo has been loaded.
 */
public class form_activity extends AppCompatActivity implements View.OnClickListener {
	private int actCode;
	private Uri imageUri;
	private Button submitButton;
	private EditText titleInput, categoryInput;
	private int pointSize = 0;
	private int orientation;
	private String locationCoordinates;
	private boolean imageLoaded = false;
	private String photoPath = "";
	private String processedPath = "";


	private int categoryIndex = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_act);
		String [] categories = {"View Point", "Hiking trail", "Water", "Mountain" ,"Plants" ,"Flowers" , "Camping site", "Other"};
		TextView locTV = findViewById(R.id.loc_text_view);

		 locationCoordinates = getIntent().getStringExtra("location_coordinates_arr");
		String locText = getIntent().getStringExtra("location_text");
		String user = getIntent().getStringExtra("author");
		String titleItem = getIntent().getStringExtra("title");

		locTV.setText(locText);
		EditText author = findViewById(R.id.author_editText);
		author.setText(user);

		titleInput = findViewById(R.id.title_edit_text);
		actCode = getIntent().getIntExtra("act_code", -1);

		if (titleItem != null) {
			titleInput.setText(titleItem);
		}

		categoryInput = findViewById(R.id.type_edit_text);
		submitButton = findViewById(R.id.button_submit_upload);
		Button cancelButton = findViewById(R.id.btnCancel);

		submitButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		submitButton.setEnabled(false);

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.drop_down_item, categories);
		AutoCompleteTextView autoCompleteTextView = findViewById(R.id.type_edit_text);
		autoCompleteTextView.setAdapter(adapter);

		setupPointMode();

		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a pick from the dropdown updates the index, found in the full list since the
				// dropdown shows the filtered one; typed text leaves the last pick, or 0 if none.
				categoryIndex = Arrays.asList(categories).indexOf(parent.getItemAtPosition(position));
			}
		});


		titleInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				// Submit needs a non-blank title, a non-empty category and, for act_code 112 only,
				// a loaded image. The category watchers below apply the same rule from the other
				// side.
				boolean sendPicCondition = !(actCode == 112) || imageLoaded;
				submitButton.setEnabled((sequence.toString().trim().length() > 0) &&
						!categoryInput.getText().toString().equals("") && sendPicCondition);

			}
			@Override
			public void afterTextChanged(Editable editable) {}
		});
		categoryInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				boolean sendPicCondition = !(actCode == 112) || imageLoaded;
				submitButton.setEnabled((sequence.toString().trim().length() > 0) &&
						!titleInput.getText().toString().equals("") && sendPicCondition);
			}
			@Override
			public void afterTextChanged(Editable editable) {}
		});
		// This second watcher on categoryInput repeats the one above, so each category edit sets
		// the submit state twice.
		categoryInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				boolean sendPicCondition = !(actCode == 112) || imageLoaded;
				submitButton.setEnabled((sequence.toString().trim().length() > 0) &&
						!titleInput.getText().toString().equals("") && sendPicCondition);
			}
			@Override
			public void afterTextChanged(Editable editable) {}
		});


	}

	private File createImageFile() throws IOException {
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The prefix carries pointSize, for example "tmp_3_", and createTempFile adds a unique
		// suffix, so repeated shots never overwrite each other.
		return File.createTempFile("tmp_" + pointSize + "_", ".jpg", storageDir);
	}

	private void launchCamera() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			File photoFile = null;
			try {
				photoFile = createImageFile();
				// photoPath must be set before the camera starts; onActivityResult builds imageUri
				// from it once the capture returns.
				photoPath = photoFile.getAbsolutePath();
			} catch (IOException ex) {
				// Error occurred while creating the File
			}
			if (photoFile != null) {
				Uri photoUri = FileProvider.getUriForFile(this,
						getPackageName(), photoFile);
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				// 1034 is shared with the camera permission request, so both results route back to
				// launching or reading the camera.
				startActivityForResult(takePictureIntent, 1034);
			}
		}
	}

	private void setupPointMode() {
		// -1 means no point size was passed; any other value switches the form to custom-point
		// mode with the photo button shown.
		pointSize = getIntent().getIntExtra("pointSize", -1);
		if (pointSize != -1) {
			((TextView) findViewById(R.id.header_upload_point)).setText(R.string.upload_custom_point);
			TextInputLayout til = findViewById(R.id.field_name_point);
			til.setVisibility(View.GONE);
			submitButton.setText(R.string.set_marker);
			findViewById(R.id.image_section).setVisibility(View.GONE);
			findViewById(R.id.carousel_image_loading).setVisibility(View.GONE);
			MaterialButton addPhoto = findViewById(R.id.btn_add_photo);
			addPhoto.setVisibility(View.VISIBLE);
			addPhoto.setOnClickListener(this);
		}
	}

	private void loadSelectedImage() {
		ImageView imageView = findViewById(R.id.iv_img);
		InputStream imageStream = null;
		try {
			imageStream = getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException e) {

			Toast.makeText(this, "Error loading the picture, please try again.", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		// If opening failed, imageStream is null and decodeStream returns null, so a null bitmap
		// reaches showRotatedBitmap.
		Bitmap selectedImage = BitmapFactory.decodeStream(imageStream);

		// The URI is opened a second time because the first stream has already been consumed by
		// decoding; EXIF needs its own stream.
		try (InputStream in = getContentResolver().openInputStream(imageUri)) {
			if (in != null) {
				ExifInterface exif = new ExifInterface(in);

				orientation = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION,
						android.media.ExifInterface.ORIENTATION_NORMAL);
				Log.i("form_activity", "[ALT@@][onActivityResult] ori: " + orientation);
				// imageLoaded is set before the enable check below, so the photo condition always
				// passes here and only title and category decide.
				imageLoaded = true;

				boolean sendPicCondition = !((actCode == 112) && !imageLoaded);
				submitButton.setEnabled(!(titleInput.getText().toString().equals("") ||
						categoryInput.getText().toString().equals("")) && sendPicCondition);

				TrailUtils.showRotatedBitmap(imageView, orientation, selectedImage);
				// The rotated copy's path is what submit sends as "temp_path"; if saving fails,
				// processedPath keeps its previous value, initially empty.
				File path = ResourceHelper.saveRotatedCopy(this, imageUri, "tmp" + pointSize, orientation);
				if (path != null) {
					processedPath = path.getAbsolutePath();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void requestCameraAccess() {
		boolean privacyPolicy = PrefsUtils.getPrefBoolean( this,
				"consent_privacy_policy",false);
		// Without stored consent the camera is not used at all; the dialog returns with code 109,
		// and a result of 109 records consent.
		if (!privacyPolicy) {
			customDialog(getString(R.string.info_title), getString(R.string.use_ad_id), 109);
		} else {
			try{
				if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

					String[] permission = { Manifest.permission.CAMERA };
					requestPermissions(permission, 1034);
				} else {
					launchCamera();
				}
			}catch (Exception ex){
				ex.printStackTrace();
			}

		}
	}

	public void customDialog(String title, String content, int code) {
		Intent intent = new Intent(getApplicationContext(), dialog_activity.class);
		intent.putExtra("title", title);
		intent.putExtra("content", content);
		intent.putExtra("act_code", code);
		startActivityForResult(intent, code);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode){
			// No request in this class is started with 108; this case only records consent if such
			// a result arrives.
			case 108:
				PrefsUtils.putPrefBoolean(this, "consent_privacy_policy", true);
				break;
			case 1034:

				if (resultCode == RESULT_OK) {
					if (photoPath != null) {
						imageUri = Uri.fromFile(new File(photoPath));
						loadSelectedImage();
					} else {
						Toast.makeText(this, "Error loading the picture, please try again.", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, "You haven't picked picture", Toast.LENGTH_LONG).show();
				}
				break;
			case 109:
				if (resultCode == 109) {
					PrefsUtils.putPrefBoolean(this, "consent_privacy_policy", true);
				}
				break;
			default:
				break;

		}
	}

	@Override
	public void onClick(View view) {
		Intent returnIntent = new Intent();

		int id = view.getId();
		if (id == R.id.button_submit_upload) {
			// For act_code 112 the caller gets path, orientation, title and category index;
			// otherwise it gets a list in fixed order: title, category text, coordinates.
			if (actCode == 112) {
				returnIntent.putExtra("temp_path", processedPath);
				returnIntent.putExtra("ori", orientation);
				returnIntent.putExtra("description", titleInput.getText().toString());
				returnIntent.putExtra("type", categoryIndex);
			} else {
				ArrayList<String> list = new ArrayList<>();
				list.add(titleInput.getText().toString());
				list.add(categoryInput.getText().toString());
				list.add(locationCoordinates);
				returnIntent.putStringArrayListExtra("upload_details", list);
			}
			setResult(RESULT_OK, returnIntent);
			finish();
		} else if (id == R.id.btn_add_photo) {
			requestCameraAccess();
		} else if (id == R.id.btnCancel){
			Log.i("form_activity", "[ALT@@][form_activity] btnCancel ");
			setResult(RESULT_CANCELED, returnIntent);
			finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("form_activity", "[ALT@@][form_activity] onDestroy1: ");

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1034) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				launchCamera();
			} else {
				Toast.makeText(this, "Permission not granted.", Toast.LENGTH_LONG).show();
			}
		}
	}
}
