/*
 * Shows the promotion held in MyApplication.promocao, with its image and HTML description, and
 * lets the user sign up for it. Pressing the join button starts a Facebook login. After a
 * successful login, a Graph "me" request fetches the user's name and email, which prefill a
 * registration dialog. The dialog requires every field to be non-empty, then posts the form
 * through a Volley queue. A JSON reply with a "mensagem" key relabels the join button.
 * onActivityResult must forward results to the callback manager, or the login callback never
 * fires.
 */
package com.calteto.rccatolica.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.calteto.rccatolica.R;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PromocoesInformacoes extends AppCompatActivity {
    private WebView webView;
    private ProgressBar progressBar;
    private Button bt_participar;
    /**
     * Holds the most recently built registration dialog. The Volley listeners dismiss it through
     * this field, so a newer dialog replaces the one they close.
     */
    private Dialog alert;
    /**
     * Stays null until the first join click and is recreated on every click, which is why
     * onActivityResult checks it for null.
     */
    private CallbackManager callbackManager;
    private ImageView iv_foto;
    private TextView tv;
    /**
     * Created on the first submission with the application context and reused for every later one.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promocoes_informacoes);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the up arrow; onOptionsItemSelected finishes the activity for any item, this arrow
        // included.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bt_participar = findViewById(R.id.bt_participar);

        iv_foto = findViewById(R.id.iv_foto);
        // MyApplication.promocao must already be set when the activity starts, because this line,
        // the description below and getParams all read it. fit() scales the image to the bounds of
        // iv_foto.
        Picasso.with(this).load(MyApplication.promocao.getImagem()).fit().into(iv_foto);

        tv = findViewById(R.id.tv);
        // The two-argument fromHtml exists only from API 24, so older devices fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(MyApplication.promocao.getDescricao(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv.setText(Html.fromHtml(MyApplication.promocao.getDescricao()));
        }

        bt_participar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The login result arrives later through onActivityResult, after this handler
                // returns. Registering the callback after starting the login therefore still
                // catches it.
                callbackManager = CallbackManager.Factory.create();

                LoginManager.getInstance().logInWithReadPermissions(PromocoesInformacoes.this, Arrays.asList("email"));
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                getFbInfo();
                            }

                            @Override
                            public void onCancel() {
                                toast("Login cancelado");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                toast("Erro ao realizar o logn ");
                            }
                        });
            }
        });
    }

    private void getFbInfo() {
        // Uses the access token left by the successful login.
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject me, GraphResponse response) {
                try {
                    // getString throws if first_name or last_name is missing. The catch then shows
                    // the error toast and the form never opens. For example, "Ana" and "Souza"
                    // give the name "Ana Souza".
                    String primeiroNome = me.getString("first_name");
                    String ultimoNome = me.getString("last_name");
                    String nome = primeiroNome + " " + ultimoNome;


                    // Email is optional in the response. Without it the form opens with a blank email.
                    if (me.has("email")) {
                        String email = me.getString("email");
                        alertCadastroPromocao(nome, email);

                    } else {
                        alertCadastroPromocao(nome, "");
                    }


                } catch (JSONException ex) {
                    ex.printStackTrace();
                    toast("Erro ao realizar o logn ");
                }
            }
        });
        Bundle parameters = new Bundle();
        // Only first_name, last_name and email are read from the reply.
        parameters.putString("fields", "id,first_name,last_name,email,gender,birthday");
        request.setParameters(parameters);
        request.executeAsync();
    }


    private void alertCadastroPromocao(String nome, String email) {
        // Inflated with a null parent because the dialog provides the container.
        View view = getLayoutInflater().inflate(R.layout.alert_cadastro_promocao, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(PromocoesInformacoes.this);
        builder.setView(view);

        // These are final so the click listener and getParams can read them after this method
        // returns.
        final EditText ed_nome, ed_email, ed_cpf, ed_celular, ed_nascimento, ed_endereco;
        Button bt;
        ed_nome = view.findViewById(R.id.ed_nome);
        ed_email = view.findViewById(R.id.ed_email);
        ed_cpf = view.findViewById(R.id.ed_cpf);
        ed_celular = view.findViewById(R.id.ed_celular);
        ed_nascimento = view.findViewById(R.id.ed_nascimento);
        ed_endereco = view.findViewById(R.id.ed_endereco);
        bt = view.findViewById(R.id.bt_enviar);

        ed_nome.setText(nome);
        ed_email.setText(email);


        // One progress dialog per form, shown on submit and dismissed by both the success and
        // error listeners.
        final ProgressDialog pg = new ProgressDialog(this);
        pg.setMessage("Aguarde...");
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this fixed order: birth date, phone, CPF, email, name, address.
                // They stop at the first empty field, so each tap shows at most one toast. Only
                // emptiness is tested, so a single space passes.
                if (ed_nascimento.getText().toString().length() == 0) {
                    toast("Informe a data de nascimento");
                } else if (ed_celular.getText().toString().length() == 0) {
                    toast("Informe o celular");
                } else if (ed_cpf.getText().toString().length() == 0) {
                    toast("Informe o CPF");
                } else if (ed_email.getText().toString().length() == 0) {
                    toast("Informe o email");
                } else if (ed_nome.getText().toString().length() == 0) {
                    toast("Informe o nome");
                } else if (ed_endereco.getText().toString().length() == 0) {
                    toast("Informe o seu endereço completo");
                } else {
                    pg.show();
                    // The form fields are sent as POST parameters through getParams()
                    StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://apps.example/api/app/7108/set_promocao", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Both listeners close the form and the progress dialog first. To
                            // retry, the user must press the join button again and go through the
                            // login.
                            alert.dismiss();
                            pg.dismiss();
                            Log.d("Response", response);
                            try {
                                // A body that is not JSON throws here and shows the generic retry
                                // toast.
                                JSONObject obj = new JSONObject(response);

                                // The button switches to PARTICIPANDO only when the reply is JSON
                                // with a "mensagem" key. Other JSON is just logged.
                                if (obj.has("mensagem")) {
                                    try {
                                        bt_participar.setText("PARTICIPANDO");
                                        toast(obj.getString("mensagem"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                toast("Erro tente novamente mais tarde");
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Appends the VolleyError description to the user-facing message.
                            toast("Erro tente novamente mais tarde" + error.toString());
                            alert.dismiss();
                            pg.dismiss();
                            Log.d("Error.Response", error.toString());
                        }
                    }) {
                        @Override
                        protected Map<String, String> getParams() {
                            Map<String, String> params = new HashMap<String, String>();

                            params.put("email", "" + ed_email.getText().toString());
                            params.put("nome", "" + ed_nome.getText().toString());
                            params.put("id_promocao", "" + MyApplication.promocao.getId());
                            params.put("nascimento", "" + ed_nascimento.getText().toString());
                            params.put("celular", "" + ed_celular.getText().toString());
                            params.put("endereco", "" + ed_endereco.getText().toString());
                            params.put("cpf", "" + ed_cpf.getText().toString());


                            return params;
                        }
                    };

                    // Created lazily so forms that are never submitted don't start a queue.
                    if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
                    requestQueue.add(stringRequest);
                }
            }
        });
        // Assigned before the dialog is shown, so alert is already set by the time a submit can
        // fire the listeners.
        alert = builder.create();

        if (alert != null) {
            if (!alert.isShowing()) alert.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this forwarding, the Facebook login result would never reach the registered
        // callback. The field is null until the first join click.
        if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void toast(String msg) {
        // Every message in this activity uses the long duration.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the activity for any selected menu item, then returns whatever the superclass
        // reports.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
