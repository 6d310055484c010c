/*
 * Takes an amount typed by the user and, on tap, sends a set of transaction parameters with a
 * newly generated order id as a JSON POST to the URL in the checksum_url string resource. Volley
 * carries out the request, and the screen shows the JSON reply as a toast or writes the error to
 * the log.
 */
package in.belratra.synixorganiser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class paytm_trans extends AppCompatActivity {

    Button pay;
    EditText editText;
    String amount="12",orderid,cust_id="120",checksum;
    public static final String MID="xxxxxxxxx";
    public static final String WEBSITE="APPSTAGING";
    public static final String INDUSTRY_TYPE_ID="xxxxxxxxx";
    public static final String CHANNEL_ID="xxxxxxxxx";
    public static final String CALLBACK_URL="xxxxxxxxx";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paytm_trans);
        pay=findViewById(R.id.pay);
        editText=findViewById(R.id.edde);
        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is only sent when the field is non-empty.
                if(!TextUtils.isEmpty(editText.getText().toString()))
                {
                    generateCheck();

                }
            }
        });
    }

    private String order_id()
    {
        // Because the seed is the current millisecond, two calls within the same millisecond
        // produce the same id.
        Random r=new Random(System.currentTimeMillis());
        // The string is built left to right: a multiplier of 1 gives "ORDER" + 10000 =
        // "ORDER10000", and a second draw of 537 then appends "537", giving "ORDER10000537".
        return "ORDER"+(1+r.nextInt(2))*10000+r.nextInt(10000);
    }
    private void generateCheck()
    {
        // Every tap creates a new order id and overwrites the field, so only the most recent one
        // is kept.
        orderid=order_id();
        Map<String,String> paramap=new HashMap<>();
        paramap.put("MID",MID);
        paramap.put("INDUSTRY_TYPE_ID",INDUSTRY_TYPE_ID);
        paramap.put("CHANNEL_ID",CHANNEL_ID);
        paramap.put("WEBSITE",WEBSITE);
        paramap.put("CUST_ID","APPSTAGING");
        paramap.put("ORDER_ID",orderid);
        // The amount is sent as the raw field text, and the click handler only checks that it is
        // non-empty.
        paramap.put("TXN_AMOUNT",editText.getText().toString());
        paramap.put("MOBILE_NO","APPSTAGING");
        paramap.put("CALLBACK_URL",CALLBACK_URL);
        JSONObject jsonObject  = new JSONObject(paramap);

        // JsonObjectRequest parses the reply as JSON, and a reply that does not parse goes to the
        // error listener rather than onResponse.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getString(R.string.checksum_url), jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Toast.makeText(paytm_trans.this,String.valueOf(response),Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only printed to the log, so the user gets no feedback.
                error.printStackTrace();
            }
        });
        // A fresh request queue is created for each tap.
        RequestQueue requestQueue=Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }
}
