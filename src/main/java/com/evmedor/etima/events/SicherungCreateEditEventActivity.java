/*
 * Shows a form where a logged-in user creates a new event or edits one passed in the launching
 * intent, picks and crops a poster image, and uploads the fields and image as one multipart
 * request. onCreate binds the views, reads the mode from the intent extras, and in edit mode fills
 * the form and keeps the event id. That id later switches the request to PUT with the update URL
 * and an id parameter. The date and time pickers write formatted text into their fields. The save
 * button sends the request only after validateFields reports nothing missing, and a successful
 * reply opens the events list and closes this screen.
 */
package com.evmedor.etima.events;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.evmedor.etima.R;
import com.evmedor.etima.loginandregistration.LoginActivity;
import com.evmedor.etima.loginandregistration.app.AppConfig;
import com.evmedor.etima.loginandregistration.app.VolleyMultipartRequest;
import com.evmedor.etima.loginandregistration.helper.SQLiteHandler;
import com.evmedor.etima.loginandregistration.helper.SessionManager;
import com.evmedor.etima.model.DataPart;
import com.evmedor.etima.model.Event;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppConfig is implemented so that its members can be used without a class prefix; the mode keys,
 * KEY_EVENT, KEY_EVENT_ID and the event URLs below are all read unqualified.
 */
public class SicherungCreateEditEventActivity extends AppCompatActivity implements AppConfig {
    /**
     * Side length in dp of the square poster preview; onActivityResult converts it to pixels
     * before resizing the crop view.
     */
    private int dimensionInDp = 200;
    private TextView inputTxtName;
    private TextView inputTxtEventDate;
    private TextView inputTxtDirector;
    private TextView inputTxtEntryTime;
    private TextView inputTxtPlace;
    private TextView inputTxtCity;
    private TextView inputTxtNumberOfSeat;
    private TextView inputTxtNumberOfRange;
    private TextView inputTxtStartTime;
    private TextView inputTxtPrice;
    private TextView inputTxtGenre;
    private Spinner spinnerCurrency;
    private CropImageView imgToUploadView;
    private TextView txtViewImgTag;
    private Button btnSaveEvent;
    private Button btnClearEvent;
    /**
     * Holds the full bitmap loaded from the crop result for the preview; the upload does not read
     * this field and takes the cropped image from imgToUploadView instead.
     */
    private Bitmap bitmapPoster;
    private Button btnChangeEventDate;
    private Button btnChangeStartTime;
    private Button btnChangeEntryTime;
    private ProgressDialog pDialog;
    private static final String TAG = SicherungCreateEditEventActivity.class.getSimpleName();
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Request code that lets onActivityResult tell the gallery result apart from the cropper's
     * result.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Id of the event being edited; null in create mode.
     */
    private String eventId;
    /**
     * Made at the first save and stopped when the screen is destroyed.
     */
    private RequestQueue requestQueue;
    /**
     * Seeded with the current date and time by setCurrentDateOnView; year, month and day are the
     * date picker's starting values and are overwritten by its listener, and month is zero-based
     * as Calendar returns it.
     */
    private int year, month, day, hour, minutes;
    /**
     * Passed to showDialog and matched in onCreateDialog to build the date picker.
     */
    static final int DATE_DIALOG_ID = 999;
    /**
     * Listener of the date picker dialog
     */
    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            // The picked values are stored back into the fields, and the formatted text clears any
            // "missing date" error that validateFields set earlier.
            year = selectedYear;
            month = selectedMonth;
            day = selectedDay;
            // For example, day 5 with month index 2 becomes "05.03." followed by the year and a
            // trailing space.
            inputTxtEventDate.setText(formatedDate(year, month, day));
            inputTxtEventDate.setError(null);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_create_event);
        // Must run before populateEventFields, which writes into the views bound here; otherwise
        // those view fields would still be null.
        initiateEvent();

        // The activity must be started with extras, because bundle is used without a check; a
        // missing mode key falls back to create mode.
        Bundle bundle = getIntent().getExtras();
        int mode = bundle.getInt(KEY_EVENT_MODE, KEY_EVENT_CREATE_MODE);

        // mode 1 = edit an existing event
        if (mode == KEY_EVENT_EDIT_MODE) {
            setTitle(R.string.nav_edit_event);
            // The event arrives as a Serializable under KEY_EVENT; the id stored here is what
            // later makes processEventSave send a PUT instead of a POST.
            Event event = (Event) bundle.getSerializable(KEY_EVENT);
            eventId = event.getId();
            populateEventFields(event);
        }
        // The listeners are attached after initiateEvent, so every view they touch is already
        // bound.
        addListenerOnChangePresentationDate();
        addListenerOnChangeStartTime();
        addListenerOnChangeEntryTime();
        addListenerOnBtnSaveEvent();
        addListenerOnBtnClearEvent();

        // getHeaders reads the api key from db and the login check below uses session, so both
        // must exist before either is needed.
        db = new SQLiteHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        if (!session.isLoggedIn()) {
            // logoutUser calls finish(), but finish() does not return from onCreate, so the poster
            // button listener below is still attached.
            logoutUser();
        }
        findViewById(R.id.btnChoosePoster).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with an image MIME type, offered through a chooser; the
                // chosen image comes back in onActivityResult under PICK_IMAGE_REQUEST.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_event_poster)),
                        PICK_IMAGE_REQUEST);
            }
        });

    }

    /**
     * Populates UI fields when EDIT mode was chosen
     */
    private void populateEventFields(Event event) {
        // Putting the stored poster value into the tag text makes the image check in
        // validateFields pass in edit mode without picking a new image. Seat count, range count
        // and currency are not filled here, so the currency spinner must still be set away from
        // position 0 before saving.
        txtViewImgTag.setText(event.getPoster());
        inputTxtName.setText(event.getName());
        inputTxtDirector.setText(event.getDirector());
        inputTxtGenre.setText(event.getGenre());
        inputTxtPlace.setText(event.getPlace());
        inputTxtCity.setText(event.getCity());
        inputTxtPrice.setText(event.getPrice());
        inputTxtEventDate.setText(event.getDateOfEvent());
        inputTxtStartTime.setText(event.getTimeOfStarting());
        inputTxtEntryTime.setText(event.getTimeOfEntry());

    }

    /**
     * Sends the chosen image to the cropper, then handles the crop result and shows the poster.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the first step: a non-null gallery result is handed to the cropper, whose result
        // returns later with CROP_IMAGE_ACTIVITY_REQUEST_CODE and takes the branch below.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            CropImage.activity(data.getData()).start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    // Loads the cropped file from its content Uri; a failed read raises
                    // IOException and leads to the toast in the catch block.
                    bitmapPoster = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);
                    Log.d(TAG, String.valueOf(bitmapPoster));
                    // The bitmap's string form has no meaning of its own; it only makes the tag
                    // non-empty so that validateFields accepts the image.
                    txtViewImgTag.setText(String.valueOf(bitmapPoster));
                    txtViewImgTag.setError(null);
                    imgToUploadView.setImageBitmap(bitmapPoster);
                    imgToUploadView.setVisibility(View.VISIBLE);

                    // dimensionInDp is converted to pixels. For example,
                    // 200 dp at density 2.0 gives 400 px for both height and width.
                    int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp, getResources().getDisplayMetrics());
                    imgToUploadView.getLayoutParams().height = dimension;
                    imgToUploadView.getLayoutParams().width = dimension;
                    // Asks for a new layout pass so that the changed height and width take effect.
                    imgToUploadView.requestLayout();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), R.string.poster_not_loaded, Toast.LENGTH_LONG).show();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(getApplicationContext(), R.string.poster_not_loaded, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Converts bitmap image to binary data
     */
    public byte[] getFileDataFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value of 80 for this format, and the
        // bytes are a full-resolution PNG of the bitmap.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Processes saving event to Event collection by passing api_key in request header and parameters as request body
     * using POST (PUT for an edit) for multipart request by using class VolleyMultipartRequest
     */
    private void processEventSave() {
        // The dialog cannot be cancelled, so the user cannot leave it while the request is in
        // flight; the success listener dismisses it and the error listener hides it.
        pDialog = new ProgressDialog(this, R.style.DialogTheme);
        pDialog.setMessage(getString(R.string.wait_when_saving_event));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
        // An edit is sent as PUT with the event's id, so the server updates it rather than adding one.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(eventId == null ? Request.Method.POST : Request.Method.PUT,
                eventId == null ? CREATE_EVENT_URL : UPDATE_EVENT_URL,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // Dismissed before parsing so the dialog does not stay on screen when the
                        // body is not valid JSON.
                        pDialog.dismiss();
                        // A successful reply is expected to be a JSON object with a "message"
                        // string, which is shown to the user before the screen moves on.
                        try {
                            Log.d(TAG, getString(R.string.saving_response) + response);
                            // new String(byte[]) decodes the body with the platform default
                            // charset, unlike the error path, which reads the charset from the
                            // headers.
                            JSONObject object = new JSONObject(new String(response.data));
                            Toast.makeText(getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                            // Sets the session's event flag before this screen hands over to the
                            // events list.
                            session.setEvent(true);
                            // Start Events screen
                            Intent intent = new Intent(SicherungCreateEditEventActivity.this, RecyclerEventsActivity.class);
                            // CLEAR_TOP brings an existing events screen forward and removes the
                            // activities above it; finish() closes this form whether or not that
                            // screen was already in the stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        } catch (JSONException e) {
                            // If parsing fails, the failure is only logged; the dialog is already
                            // gone, so the user stays on the filled-in form.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pDialog.hide();
                        NetworkResponse networkResponse = error.networkResponse;
                        // Only server errors that carry a response body produce a message;
                        // timeouts or a missing connection just hide the dialog and show nothing.
                        if (error instanceof ServerError && networkResponse != null) {
                            try {
                                // The charset comes from the response headers, falling back to
                                // utf-8 when none is named; the body must be JSON with a "message"
                                // field, or it ends in the JSONException branch.
                                String result = new String(networkResponse.data,
                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                JSONObject errorObj = new JSONObject(result);
                                Log.e(TAG, getString(R.string.save_processing_error) + errorObj.getString("message"));
                                Toast.makeText(getApplicationContext(), errorObj.getString("message"), Toast.LENGTH_LONG).show();
                            } catch (UnsupportedEncodingException e1) {
                                e1.printStackTrace();
                            } catch (JSONException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The event id is sent only in edit mode. The text values are trimmed, and fields
                // that validateFields does not check (seats, range, city, price, entry time) may
                // be sent as empty strings.
                Map<String, String> params = new HashMap<>();
                if (eventId != null) {
                    params.put(KEY_EVENT_ID, eventId);
                }
                params.put("name", inputTxtName.getText().toString().trim());
                params.put("director", inputTxtDirector.getText().toString().trim());
                params.put("genre", inputTxtGenre.getText().toString().trim());
                params.put("timeOfStarting", inputTxtStartTime.getText().toString().trim());
                params.put("dateOfEvent", inputTxtEventDate.getText().toString().trim());
                params.put("timeOfEntry", inputTxtEntryTime.getText().toString().trim());
                params.put("city", inputTxtCity.getText().toString().trim());
                params.put("numberOfSeat", inputTxtNumberOfSeat.getText().toString().trim());
                params.put("numberOfRange", inputTxtNumberOfRange.getText().toString().trim());
                params.put("price", inputTxtPrice.getText().toString().trim());
                params.put("place", inputTxtPlace.getText().toString().trim());
                // Sends the text of the selected spinner item as the price label; validateFields
                // has already refused position 0.
                params.put("priceLabel", spinnerCurrency.getSelectedItem().toString());
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part's file name is the current time in milliseconds followed by ".png", for
                // example 123.png for a time value of 123.
                long imageName = System.currentTimeMillis();
                Bitmap bitmapImage = imgToUploadView.getCroppedImage();
                // When the crop view gives no image, no poster part is added, so the request
                // carries only the text fields.
                if (bitmapImage != null) {
                    params.put("poster", new DataPart(imageName + ".png", getFileDataFromBitmap(bitmapImage)));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The qualified this is needed because, inside this anonymous class, an
                // unqualified getHeaders() would call this method itself and recurse forever.
                return SicherungCreateEditEventActivity.this.getHeaders();
            }
        };
        // One queue is created lazily and reused, so repeated saves share the same dispatcher
        // threads.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.add(multipartRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stops the queue's dispatchers so that queued requests are not processed after the
            // screen is destroyed.
            requestQueue.stop();
        }
    }

    private Map<String, String> getHeaders() {
        Map<String, String> headerParams = new HashMap<>();
        // The Authorization header carries the api_key value of the user details stored in SQLite
        // at login.
        headerParams.put("Authorization", db.getUserDetails().get("api_key"));
        return headerParams;
    }

    /**
     * Set current day in date presentation date and time fields
     */
    public void setCurrentDateOnView() {
        // These three date and time views are bound here and nowhere else, so initiateEvent
        // depends on this call running first.
        inputTxtEventDate = findViewById(R.id.inputTxtEventDate);
        inputTxtStartTime = findViewById(R.id.inputTxtStartTime);
        inputTxtEntryTime = findViewById(R.id.inputTxtEntryTime);
        // Current day & time
        final Calendar c = Calendar.getInstance();
        // month is zero-based, as Calendar returns it, which is what DatePickerDialog expects.
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);
    }

    /**
     * Must run after setContentView, because findViewById returns null until the layout is set.
     */
    private void initiateEvent() {
        setCurrentDateOnView();
        txtViewImgTag = findViewById(R.id.txtViewImgTag);
        inputTxtName = findViewById(R.id.inputTxtEventName);
        inputTxtDirector = findViewById(R.id.inputTxtDirector);
        inputTxtGenre = findViewById(R.id.inputTxtGenre);
        inputTxtNumberOfRange = findViewById(R.id.inputTxtNumberOfRange);
        inputTxtNumberOfSeat = findViewById(R.id.inputTxtNumberOfSeat);
        inputTxtPlace = findViewById(R.id.inputTxtPlace);
        inputTxtCity = findViewById(R.id.inputTxtTown);
        inputTxtPrice = findViewById(R.id.inputTxtPrice);
        spinnerCurrency = findViewById(R.id.spinnerCurrencyTypeDDL);
        imgToUploadView = findViewById(R.id.imgToUploadView);

    }

    public void addListenerOnBtnSaveEvent() {
        btnSaveEvent = findViewById(R.id.btnSaveEvent);
        btnSaveEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateFields returns true when something is missing, so the request is sent
                // only when it returns false.
                if (!validateFields()) {
                    processEventSave();
                }
            }
        });
    }

    /**
     * Validates the required input fields
     *
     * @return true if one field is blank
     */
    private boolean validateFields() {
        // Every check runs and only sets the flag, so each blank field gets its own error at once
        // instead of stopping at the first one.
        boolean status = false;
        if (txtViewImgTag.getText().toString().trim().isEmpty()) {
            txtViewImgTag.setError(getString(R.string.choose_an_image));
            status = true;
        } else {
            txtViewImgTag.setError(null);
        }
        if (inputTxtName.getText().toString().trim().isEmpty()) {
            inputTxtName.setError(getString(R.string.add_event_name));
            status = true;
        } else {
            inputTxtName.setError(null);
        }
        if (inputTxtDirector.getText().toString().trim().isEmpty()) {
            inputTxtDirector.setError(getString(R.string.add_director_name));
            status = true;
        } else {
            inputTxtDirector.setError(null);
        }
        if (inputTxtGenre.getText().toString().trim().isEmpty()) {
            inputTxtGenre.setError(getString(R.string.add_genre));
            status = true;
        } else {
            inputTxtGenre.setError(null);
        }
        // Position 0 is treated as "nothing chosen"; the error is shown by turning the selected
        // item's text red, which assumes the spinner's item view is a TextView.
        if (spinnerCurrency.getSelectedItemPosition() == 0) {
            TextView errorText = (TextView) spinnerCurrency.getSelectedView();
            errorText.setTextColor(Color.RED);
            errorText.setText(R.string.choose_currency_or_free);
            status = true;
        }

        if (inputTxtEventDate.getText().toString().trim().isEmpty()) {
            inputTxtEventDate.setError(getString(R.string.add_event_date));
            status = true;
        } else {
            inputTxtEventDate.setError(null);
        }
        if (inputTxtStartTime.getText().toString().trim().isEmpty()) {
            inputTxtStartTime.setError(getString(R.string.add_event_starttime));
            status = true;
        } else {
            inputTxtStartTime.setError(null);
        }
        if (inputTxtPlace.getText().toString().trim().isEmpty()) {
            inputTxtPlace.setError(getString(R.string.add_event_holding_place));
            status = true;
        } else {
            inputTxtPlace.setError(null);
        }
        return status;
    }

    public void addListenerOnBtnClearEvent() {
        btnClearEvent = findViewById(R.id.btnClearEvent);
        btnClearEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFields();
            }
        });
    }

    /**
     * eventId, bitmapPoster and the currency spinner are not reset, so a cleared form in edit mode
     * still saves with PUT and the same id.
     */
    private void clearFields() {
        // Clears all texfields
        txtViewImgTag.setText("");
        inputTxtName.setText("");
        inputTxtDirector.setText("");
        inputTxtGenre.setText("");
        inputTxtNumberOfRange.setText("");
        inputTxtNumberOfSeat.setText("");
        inputTxtPlace.setText("");
        inputTxtEventDate.setText("");
        inputTxtStartTime.setText("");
        inputTxtEntryTime.setText("");
        inputTxtCity.setText("");
        inputTxtPrice.setText("");
        // clears selected image in croapImageView
        imgToUploadView.setImageBitmap(null);
    }

    public void addListenerOnChangePresentationDate() {
        btnChangeEventDate = findViewById(R.id.btnChangePresentationDate);
        btnChangeEventDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With managed dialogs, onCreateDialog runs only the first time and the dialog is
                // then reused, so reopening shows the last picked date.
                showDialog(DATE_DIALOG_ID);
            }
        });
    }

    public void addListenerOnChangeStartTime() {
        btnChangeStartTime = findViewById(R.id.btnChangeStartTime);
        btnChangeStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each time the button is pressed, the picker starts at the current time; the true
                // argument below selects the 24-hour format.
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker = new TimePickerDialog(SicherungCreateEditEventActivity.this, R.style.DialogTheme,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                // For example, 9 and 5 become "09:05"; setting the text also
                                // clears the start time error from validateFields.
                                inputTxtStartTime.setText(formatedTime(selectedHour, selectedMinute));
                                inputTxtStartTime.setError(null);
                            }
                        }, hour, minute, true);
                mTimePicker.setTitle(getString(R.string.select_starttime));
                mTimePicker.show();
            }
        });
    }

    public void addListenerOnChangeEntryTime() {
        btnChangeEntryTime = findViewById(R.id.btnChangeEntryTime);
        btnChangeEntryTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentTime = Calendar.getInstance();
                int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = mcurrentTime.get(Calendar.MINUTE);

                TimePickerDialog mTimePicker = new TimePickerDialog(SicherungCreateEditEventActivity.this, R.style.DialogTheme,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                                // Entry time is not required by validateFields; the error is
                                // cleared here anyway for consistency.
                                inputTxtEntryTime.setText(formatedTime(selectedHour, selectedMinute));
                                inputTxtEntryTime.setError(null);
                            }
                        }, hour, minute, true);
                mTimePicker.setTitle(getString(R.string.select_entry_time));
                mTimePicker.show();
            }
        });
    }

    /**
     * Creates the date picker dialog
     *
     * @param id dialogId
     * @return the date picker dialog, or null for an unknown id
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only DATE_DIALOG_ID is handled, and the dialog starts from the stored year, month and
        // day.
        switch (id) {
            // date picker
            case DATE_DIALOG_ID:
                return new DatePickerDialog(this, R.style.DialogTheme, datePickerListener, year, month, day);
        }
        return null;
    }

    /**
     * Formats a date as dd.MM.yyyy followed by a space
     */
    private String formatedDate(int year, int month, int day) {
        // For example, day 7 with month index 0 gives "07.01." followed by the year.
        StringBuilder date_string = new StringBuilder();
        // Month is 0 based, just add 1
        if (day < 10) {
            date_string.append("0" + day).append(".");
        } else {
            date_string.append(day).append(".");
        }
        // The month is zero-based, so index 9 becomes "10" with no padding, while index 8 becomes
        // "09".
        if (month + 1 < 10) {
            date_string.append("0").append(month + 1).append(".");
        } else {
            date_string.append(month + 1).append(".");
        }
        date_string.append(year).append(" ");
        return (date_string.toString());
    }

    /**
     * Formats a time as HH:mm
     */
    private String formatedTime(int hour, int minute) {
        StringBuilder time_string = new StringBuilder();
        // Hour and minute are padded to two digits, for example 14 and 30 give "14:30".
        if (hour < 10) {
            time_string.append("0" + hour).append(":");
        } else {
            time_string.append(hour).append(":");
        }
        if (minute < 10) {
            time_string.append("0" + minute);
        } else {
            time_string.append(minute);
        }
        return time_string.toString();
    }

    /**
     * Logging out the user. Clears the login flag of the session and
     * the user data from the sqlite users table
     */
    private void logoutUser() {
        // Clearing the login flag and the stored users means the next launch starts logged out,
        // and the login screen opens in place of this one.
        session.setLogin(false);
        db.deleteUsers();
        // Launching the login activity
        Intent intent = new Intent(SicherungCreateEditEventActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Background Async Task to Create new event
     */
    class SaveEventProcessor extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            // Builds its dialog in the shared pDialog field, the same field that processEventSave
            // assigns and that the response listeners dismiss.
            super.onPreExecute();
            pDialog = new ProgressDialog(SicherungCreateEditEventActivity.this);
            pDialog.setMessage(getString(R.string.wait_when_saving_event));
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        /**
         * Creating event
         */
        @Override
        protected String doInBackground(String... args) {
            processEventSave();
            return null;
        }

        /**
         * After completing background task Dismiss the progress dialog
         */
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after saving event
            pDialog.dismiss();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

}
