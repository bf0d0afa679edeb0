/*
 * Shows another user's profile, identified by the nickName extra that NotificationsAdapter
 * supplies when an avatar is tapped. onCreate binds the views and immediately POSTs the nickname
 * to the profile endpoint through a Volley queue created per request. A non-cancelable spinner
 * blocks the screen until the response or error arrives. The JSON array reply fills the picture,
 * name, gender and age. onDestroy dismisses the spinner, cancels requests tagged with this
 * activity and stops the queue, so no callback touches views after destruction.
 */
package a098.ramzan.kamran.chitchat;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity
{
    private ImageView ivImage;
    private TextView tvName, tvGender, tvAge;
    private LinearLayout parent;
    private String nickname;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        nickname = getIntent().getStringExtra("nickName");
        parent = (LinearLayout) findViewById(R.id.parent);
        ivImage = (ImageView) findViewById(R.id.image);
        tvName = (TextView) findViewById(R.id.tvName);
        tvGender = (TextView) findViewById(R.id.tvGender);
        tvAge = (TextView) findViewById(R.id.tvAge);

        makeJsonObjectRequest();
    }

    @Override
    protected void onDestroy()
    {
        // The dialog and queue are created in makeJsonObjectRequest, which onCreate always calls,
        // so both are set by the time onDestroy runs.
        progressDialog.dismiss();
        // This matches the setTag(this) call on the request below.
        requestQueue.cancelAll(this);
        requestQueue.stop();
        super.onDestroy();
    }

    private void makeJsonObjectRequest()
    {
        String urlJsonObj = "http://chatserver.example/getProfile.php";

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlJsonObj, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String s)
            {
                progressDialog.dismiss();

                try
                {
                    // Each object in the array overwrites the same views, so the last element
                    // wins. An empty array leaves the views untouched.
                    JSONArray parentJson = new JSONArray(s);

                    for (int index = 0; index < parentJson.length(); index++)
                    {
                        JSONObject finalObject = parentJson.getJSONObject(index);

                        ImageLoader.getInstance().displayImage("http://chatserver.example/uploads/" + finalObject.getString("nick_name") + ".png", ivImage);
                        tvName.setText(finalObject.getString("name"));
                        tvGender.setText(finalObject.getString("gender"));
                        // Age is shown as the server string followed by " years", so "23" becomes
                        // "23 years".
                        String age = finalObject.getString("age") + " years";
                        tvAge.setText(age);
                    }
                } catch (JSONException e)
                {
                    e.printStackTrace();
                }


                // A plain "Error" body fails JSON parsing, which is caught and logged, and then
                // this check shows the snackbar. It runs after the try block so that both outcomes
                // are handled.
                if (s.equals("Error"))
                {
                    Snackbar.make(parent, "Error loading profile", Snackbar.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                progressDialog.dismiss();
                Snackbar.make(parent, "Connection problem. Try again", Snackbar.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new Hashtable<>();
                // The nickname is sent as the POST form field nickName.
                params.put("nickName", nickname);
                return params;
            }
        };

        stringRequest.setTag(this);
        // Caching is off, so each opening fetches the profile fresh from the server.
        stringRequest.setShouldCache(false);
        // A negative retry count means the single attempt is never retried.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The queue is created here rather than in onCreate directly, so it exists only after this
        // method has run.
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }
}
