/*
 * Lets a logged-in user fill in a company form, pick a logo from the device and send the fields
 * and logo to the server as one multipart POST. In edit mode the form is first filled from a
 * Company passed in the launching intent. onActivityResult keeps the picked bitmap and puts text
 * in the logo label. The save button runs validateFields and calls saveProcessor only when no
 * required field is empty. saveProcessor shows a blocking dialog and queues a Volley request;
 * Volley then reads the params, logo bytes and Authorization header from the views, the bitmap
 * field and the local user store.
 */
package com.evmedor.etima.company;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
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
import com.bumptech.glide.Glide;
import com.evmedor.etima.R;
import com.evmedor.etima.loginandregistration.LoginActivity;
import com.evmedor.etima.loginandregistration.app.AppConfig;
import com.evmedor.etima.loginandregistration.app.VolleyMultipartRequest;
import com.evmedor.etima.loginandregistration.helper.SQLiteHandler;
import com.evmedor.etima.loginandregistration.helper.SessionManager;
import com.evmedor.etima.model.Company;
import com.evmedor.etima.model.DataPart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateEditCompanyActivity extends AppCompatActivity implements AppConfig {
    private static final String TAG = CreateEditCompanyActivity.class.getSimpleName();
    private Button btnSaveCompany, btnClearCompany;
    private ImageView imgToUpload;
    private TextView inputTxtName, inputTxtLeader, inputTxtBranch, inputTxtCity, inputTxtCountry, inputTxtTelephon,
        inputTxtAdress, inputTxtEmail, inputTxtWebsite, txtViewImgTag;
    private ProgressDialog pDialog;
    private SQLiteHandler db;
    private SessionManager session;
    /**
     * Logo size in dp; onActivityResult converts it to pixels.
     */
    private int dimensionInDp = 200;
    /**
     * Request code given to the image chooser; onActivityResult handles only results that carry
     * this code.
     */
    private int PICK_IMAGE_REQUEST = 1;
    /**
     * Last picked logo; it stays null until a pick succeeds, and getByteData attaches a logo part
     * only when it is set.
     */
    private Bitmap bitmap;
    /**
     * Made at the first save and stopped when the screen is destroyed.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_create_company);
        // This must run before populateCompanyFields and the listeners, because they use the view
        // fields that initFields assigns.
        initFields();

        //check if we are creating a new company or editing an existing one
        Bundle bundle = getIntent().getExtras();
        // A missing mode extra falls back to create mode, which leaves the form empty and keeps
        // the default title.
        final int mode = bundle.getInt(KEY_COMPANY_MODE, KEY_COMPANY_CREATE_MODE);

        if (mode == KEY_COMPANY_EDIT_MODE) {
            //we are updating companies; then let's load the company information
            setTitle(R.string.nav_edit_company);
            Company company = (Company) bundle.getSerializable(KEY_COMPANY);
            populateCompanyFields(company);
        }

        addListenerOnBtnSaveCompany();
        addListenerOnBtnClearCompany();

        // SqLite database handler
        db = new SQLiteHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        // db and session are built before this check because logoutUser uses both; a user who is
        // not logged in goes to the login screen and this screen finishes.
        if (!session.isLoggedIn())
            logoutUser();

        findViewById(R.id.btnChooseLogo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // Any image type is accepted; the chooser's result comes back to onActivityResult
                // with PICK_IMAGE_REQUEST.
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select company logo"), PICK_IMAGE_REQUEST);
            }
        });
    }

    private void populateCompanyFields(Company company) {
        // In edit mode the label holds the company's logo value, so the logo check in
        // validateFields passes without a new pick; Glide loads that same value into the preview.
        txtViewImgTag.setText(company.getLogo());
        inputTxtName.setText(company.getName());
        inputTxtLeader.setText(company.getLeader());
        inputTxtBranch.setText(company.getBranch());
        inputTxtCountry.setText(company.getCountry());
        inputTxtCity.setText(company.getCity());
        inputTxtTelephon.setText(company.getTelephone());
        inputTxtAdress.setText(company.getAddress());
        inputTxtEmail.setText(company.getEmail());
        inputTxtWebsite.setText(company.getWebsite());
        Glide.with(getApplicationContext()).load(company.getLogo()).into(imgToUpload);
        imgToUpload.setVisibility(View.VISIBLE);
    }

    private void initFields() {
        txtViewImgTag = findViewById(R.id.txtViewImgTag);
        imgToUpload = findViewById(R.id.imgToUpload);
        inputTxtName = findViewById(R.id.inputTxtCompanyName);
        inputTxtLeader = findViewById(R.id.inputTxtCompanyOwner);
        inputTxtBranch = findViewById(R.id.inputTxtBranch);
        inputTxtCity = findViewById(R.id.inputTxtCity);
        inputTxtCountry = findViewById(R.id.inputTxtCountry);
        inputTxtTelephon = findViewById(R.id.inputTxtTelephon);
        inputTxtAdress = findViewById(R.id.inputTxtAdress);
        inputTxtWebsite = findViewById(R.id.inputTxtWebsite);
        inputTxtEmail = findViewById(R.id.inputTxtEmail);
    }

    /**
     * Returns true when at least one required field is empty, so callers save only on false. There
     * is no early return, so every empty field gets its error at once, and text made only of
     * spaces counts as empty; branch, country, telephone and website are not checked.
     */
    private boolean validateFields() {
        boolean status = false;

        if (txtViewImgTag.getText().toString().trim().isEmpty()) {
            txtViewImgTag.setError("choose an logo or avatar");
            status = true;
        } else {
            txtViewImgTag.setError(null);
        }

        if (inputTxtEmail.getText().toString().trim().isEmpty()) {
            inputTxtEmail.setError("Add the company's email");
            status = true;
        } else {
            inputTxtEmail.setError(null);
        }

        if (inputTxtName.getText().toString().trim().isEmpty()) {
            inputTxtName.setError("Add the company's name");
            status = true;
        } else {
            inputTxtName.setError(null);
        }

        if (inputTxtLeader.getText().toString().trim().isEmpty()) {
            inputTxtLeader.setError("Add director's name");
            status = true;
        } else {
            inputTxtLeader.setError(null);
        }

        if (inputTxtCity.getText().toString().trim().isEmpty()) {
            inputTxtCity.setError("Add a city");
            status = true;
        } else {
            inputTxtCity.setError(null);
        }

        if (inputTxtAdress.getText().toString().trim().isEmpty()) {
            inputTxtAdress.setError("Add your address");
            status = true;
        } else {
            inputTxtAdress.setError(null);
        }
        return status;
    }

    private void clearFields() {
        // An empty label makes the logo check in validateFields fail until another image is
        // picked.
        txtViewImgTag.setText("");
        inputTxtName.setText("");
        inputTxtLeader.setText("");
        inputTxtBranch.setText("");
        inputTxtCity.setText("");
        inputTxtCountry.setText("");
        inputTxtTelephon.setText("");
        inputTxtAdress.setText("");
        inputTxtEmail.setText("");
        inputTxtWebsite.setText("");
        imgToUpload.setImageBitmap(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the bitmap, label and preview as they
        // were.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            Uri imageUri = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                Log.d(TAG, String.valueOf(bitmap));
                // validateFields only needs non-empty text in the label, and the bitmap's string
                // form provides it.
                txtViewImgTag.setText(String.valueOf(bitmap));
                txtViewImgTag.setError(null);
                txtViewImgTag.clearFocus();
                imgToUpload.setImageBitmap(bitmap);
                imgToUpload.setVisibility(View.VISIBLE);

                //specify the image size
                int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimensionInDp, getResources().getDisplayMetrics());
                imgToUpload.getLayoutParams().height = dimension;
                imgToUpload.getLayoutParams().width = dimension;
                imgToUpload.requestLayout();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Could not read the chosen logo", Toast.LENGTH_LONG).show();
            }
        }

    }

    public byte[] getFileDataFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 80 does not change the bytes produced.
        bitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    private Map<String, String> getHeaders() {
        // Request headers carrying the user's api key
        Map<String, String> params = new HashMap<>();
        // Reads the api key stored for the logged-in user in the local database each time Volley
        // asks the request for its headers.
        params.put("Authorization", this.db.getUserDetails().get("api_key"));
        return params;
    }

    public void addListenerOnBtnSaveCompany() {
        btnSaveCompany = findViewById(R.id.btnSaveCompany);

        btnSaveCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateFields returns true when there are errors, hence the negation.
                if (!validateFields()) {
                    //all fields are clean; we can now start saving;
                    saveProcessor();
                }
            }
        });
    }

    private void saveProcessor() {


        // The dialog cannot be cancelled, so the user waits until one of the two listeners below
        // closes it.
        pDialog = new ProgressDialog(this, R.style.DialogTheme);
        pDialog.setMessage("Creating Company... Please wait");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();

        final String imageLogo = txtViewImgTag.getText().toString().trim();
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, CREATE_COMPANY_URL, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // After any successful response the session is cleared, the login screen opens and
                // this activity finishes.
                pDialog.dismiss();
                logoutUser();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every error hides the dialog, but only a ServerError that carries a response
                // body shows the server's message; other errors show nothing to the user.
                pDialog.hide();
                NetworkResponse networkResponse = error.networkResponse;
                if (error instanceof ServerError && networkResponse != null) {
                    pDialog.hide();
                    try {
                        // Decodes the body with the charset from the response headers, falling
                        // back to utf-8, and then expects a JSON object with a "message" string.
                        String res = new String(networkResponse.data, HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Log.e(TAG, "Save processing Error: " + obj.getString("message"));
                        Toast.makeText(getApplicationContext(), obj.getString("message"), Toast.LENGTH_LONG).show();
                        pDialog.hide();
                    } catch (UnsupportedEncodingException e1) {
                        // Couldn't properly decode data to string
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        // returned data is not JSONObject?
                        e2.printStackTrace();
                        // This branch runs when the body is not a JSON object or has no "message"
                        // key, and a generic toast is shown instead.
                        Log.e(TAG, "Save processing Error: ");
                        Toast.makeText(getApplicationContext(), "Save processing Error", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }) {
            //here we are passing the company model parameters
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Values are sent as typed, without trimming; empty optional fields go out as
                // empty strings.
                params.put("name", inputTxtName.getText().toString());
                params.put("leader", inputTxtLeader.getText().toString());
                params.put("city", inputTxtCity.getText().toString());
                params.put("country", inputTxtCountry.getText().toString());
                params.put("address", inputTxtAdress.getText().toString());
                params.put("branch", inputTxtBranch.getText().toString());
                params.put("telephone", inputTxtTelephon.getText().toString());
                params.put("email", inputTxtEmail.getText().toString());
                params.put("website", inputTxtWebsite.getText().toString());
                return params;
            }

            //here we are passing the company's logo
            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part's file name is the current time in milliseconds, an underscore, the
                // name field and ".png"; a time of 1234 and the name Foo give "1234_Foo.png".
                long imagePrefix = System.currentTimeMillis();
                // bitmap is set only in onActivityResult; without a newly picked logo no "logo" part
                // is sent and the company keeps the one it has.
                if (bitmap != null) {
                    params.put("logo", new DataPart(imagePrefix + "_" + inputTxtName.getText().toString() + ".png", getFileDataFromBitmap(bitmap)));
                }
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Delegates to the activity's helper so the multipart request carries the
                // Authorization header.
                return CreateEditCompanyActivity.this.getHeaders();
            }
        };
        //adding the request to volley
        if (requestQueue == null) {
            // The queue is created once, on the first save, and reused for later saves.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        requestQueue.add(multipartRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if a save was started.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    public void addListenerOnBtnClearCompany() {
        btnClearCompany = findViewById(R.id.btnClearCompany);
        btnClearCompany.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFields();
            }
        });
    }

    /**
     * Logging out the user. Clears the login flag in the session and
     * the user data from the sqlite users table
     */
    private void logoutUser() {
        // Clearing the session flag and the local user rows removes the stored api key before the
        // login screen opens.
        session.setLogin(false);
        db.deleteUsers();
        // Launching the login activity
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        // finish removes this screen, so Back does not return to the form.
        finish();
    }
}
