/*
 * Robolectric tests that drive the promotion screen, PromocoesInformacoes, end to end: showing the
 * promotion, closing on the home arrow, filling the sign-up form from a Facebook login, and
 * posting the form to a local server. Each test sets MyApplication.promocao before building the
 * activity, because that static field is how the promotion reaches the screen. The helpers build
 * on one another: enviar calls entrarCom, which calls entrar, which calls abrir, so every login
 * starts on a fresh activity. Login answers follow the LoginManager stub's intent protocol.
 * Background work is awaited by pumping the paused main looper.
 */
package com.calteto.rccatolica.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.rccatolica.R;
import com.facebook.login.LoginManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromocoesInformacoesTest {
    /**
     * The profile JSON that the login stub hands back; its first and last names become "Maria
     * Silva" in the form and in the server's reply.
     */
    private static final String PERFIL = "{\"first_name\":\"Maria\",\"last_name\":\"Silva\",\"email\":\"m@example.com\"}";
    private PromocoesInformacoes activity;

    /**
     * setup() drives the activity up to the resumed, visible state, so the static promotion has to
     * be assigned before the build.
     */
    private void abrir(String imagem) {
        MyApplication.promocao = new Promocao(42, imagem, "<p>Concorra a um <b>terço</b></p>");
        activity = Robolectric.buildActivity(PromocoesInformacoes.class).setup().get();
    }

    /**
     * Polls up to 100 times, about 5 seconds of real time. Each pass sleeps 50 ms so background
     * threads can progress, then advances the main looper by 250 ms to run what they posted. When
     * time runs out it returns silently and leaves the assertions that follow to fail.
     */
    private static void esperar(BooleanSupplier pronto) throws InterruptedException {
        for (int i = 0; i < 100 && !pronto.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    /** Taps PARTICIPAR, answers the login screen and returns the latest dialog. */
    private Dialog entrar(int resultado, Intent dados) {
        // Each call builds a new activity, so a test that logs in twice reads toasts and dialogs
        // from the newest activity.
        abrir(null);
        activity.findViewById(R.id.bt_participar).performClick();
        // Answers the intent that the login stub started, as the login screen would. Idling the
        // looper then runs anything posted to the main thread, such as the GraphRequest stub's
        // reply.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, resultado, dados);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private Dialog entrarCom(String perfil) {
        return entrar(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_PROFILE, perfil));
    }

    private static String texto(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Fills the form that a login opens, but for the fields given, and taps ENVIAR. */
    private Dialog enviar(int... vazios) {
        Dialog form = entrarCom(PERFIL);
        int[] campos = {R.id.ed_nascimento, R.id.ed_celular, R.id.ed_cpf, R.id.ed_endereco};
        String[] valores = {"01/02/1990", "11999990000", "12345678900", "Rua A, 1"};
        for (int i = 0; i < campos.length; i++) ((TextView) form.findViewById(campos[i])).setText(valores[i]);
        for (int id : vazios) ((TextView) form.findViewById(id)).setText("");
        form.findViewById(R.id.bt_enviar).performClick();
        return form;
    }

    @Test
    public void mostraAPromocao() throws Exception {
        File png = File.createTempFile("promocao", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        abrir("file://" + png.getPath());
        assertEquals("", activity.getActionBar().getTitle().toString());
        assertTrue((activity.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // The HTML description has to show as plain text with the tags gone; trim allows for
        // whitespace around it.
        assertEquals("Concorra a um terço", texto(activity.findViewById(R.id.tv)).trim());
        ImageView foto = activity.findViewById(R.id.iv_foto);
        esperar(() -> foto.getDrawable() != null);
        Bitmap carregado = ((BitmapDrawable) foto.getDrawable()).getBitmap();
        // The test expects the bitmap scaled to the view's size rather than kept at 40x20.
        assertEquals(foto.getWidth(), carregado.getWidth());
        assertEquals(foto.getHeight(), carregado.getHeight());
    }

    @Test
    public void setaParaCimaFechaATela() {
        abrir(null);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void loginDoFacebookPreencheOFormulario() {
        abrir(null);
        // A stray result, with request code 0, result code 0 and null data, has to pass without
        // throwing.
        activity.onActivityResult(0, 0, null);

        Dialog form = entrarCom(PERFIL);
        assertTrue(form.isShowing());
        assertEquals("Maria Silva", texto(form.findViewById(R.id.ed_nome)));
        assertEquals("m@example.com", texto(form.findViewById(R.id.ed_email)));

        // When the profile has no email, the GraphRequest stub leaves email out and the form's
        // email field has to stay empty.
        form = entrarCom("{\"first_name\":\"Maria\",\"last_name\":\"Silva\"}");
        assertTrue(form.isShowing());
        assertEquals("Maria Silva", texto(form.findViewById(R.id.ed_nome)));
        assertEquals("", texto(form.findViewById(R.id.ed_email)));

        // The error case sends RESULT_CANCELED with EXTRA_ERROR. The stub checks the error first,
        // so that case gets the error toast, not the cancel toast.
        entrar(Activity.RESULT_CANCELED, null);
        assertEquals("Login cancelado", ShadowToast.getTextOfLatestToast());
        entrar(Activity.RESULT_CANCELED, new Intent().putExtra(LoginManager.EXTRA_ERROR, "sem rede"));
        assertEquals("Erro ao realizar o logn ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void enviarCadastraNoServidorDePromocoes() throws Exception {
        // The server holds port 443 on loopback until stop, so stop sits in finally; the other
        // test needs nothing to answer there.
        PromocoesServer servidor = new PromocoesServer();
        try {
            Dialog form = enviar();
            // Right after ENVIAR the latest dialog is a waiting dialog over the form, and both
            // must close once the server answers.
            Dialog aguarde = ShadowDialog.getLatestDialog();
            assertTrue(aguarde.isShowing());
            esperar(() -> !form.isShowing());
            assertFalse(aguarde.isShowing());
            // Every field has to reach the server intact, including id_promocao 42 from abrir.
            assertEquals(Map.of("nome", "Maria Silva", "email", "m@example.com", "cpf", "12345678900", "celular", "11999990000",
                    "nascimento", "01/02/1990", "endereco", "Rua A, 1", "id_promocao", "42"), servidor.cadastros.get(0));
            assertEquals("PARTICIPANDO", texto(activity.findViewById(R.id.bt_participar)));
            assertEquals("Maria Silva, sua participação na promoção 42 foi registrada!", ShadowToast.getTextOfLatestToast());
        } finally {
            servidor.stop();
        }
    }

    @Test
    public void enviarSemUmCampoOuSemServidorAvisa() throws Exception {
        // With both address and CPF empty, the toast names CPF, so CPF is checked first. The form
        // is still the latest dialog, so no waiting dialog opened.
        Dialog form = enviar(R.id.ed_endereco, R.id.ed_cpf);
        assertEquals("Informe o CPF", ShadowToast.getTextOfLatestToast());
        assertEquals(form, ShadowDialog.getLatestDialog());

        // No server runs here, so the request fails. The waiting dialog and the form still close,
        // and the button keeps PARTICIPAR.
        Dialog semServidor = enviar();
        Dialog aguarde = ShadowDialog.getLatestDialog();
        esperar(() -> !semServidor.isShowing());
        assertFalse(aguarde.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erro tente novamente mais tarde"));
        assertEquals("PARTICIPAR", texto(activity.findViewById(R.id.bt_participar)));
    }
}
