// Stand-in for the promotions server, which can't be had here: HTTPS on 127.0.0.1:443 (the tests
// point apps.example here), POST /api/app/7108/set_promocao with the sign-up form. It keeps each
// sign-up and answers {"mensagem": ...}, or 400 when a field is missing.
package com.calteto.rccatolica.activities;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class PromocoesServer {
    private static final List<String> CAMPOS = List.of("nome", "email", "cpf", "celular", "nascimento", "endereco", "id_promocao");
    final List<Map<String, String>> cadastros = new CopyOnWriteArrayList<>();
    private final HttpsServer server;

    PromocoesServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/api/app/7108/set_promocao", this::cadastrar);
        server.start();
    }

    private void cadastrar(HttpExchange exchange) throws IOException {
        Map<String, String> campos = new HashMap<>();
        for (String par : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] nomeValor = par.split("=", 2);
            campos.put(URLDecoder.decode(nomeValor[0], UTF_8), nomeValor.length > 1 ? URLDecoder.decode(nomeValor[1], UTF_8) : "");
        }
        boolean completo = campos.keySet().containsAll(CAMPOS);
        if (completo) cadastros.add(campos);
        byte[] resposta = (completo ? "{\"mensagem\": " + JSONObject.quote(campos.get("nome") + ", sua participação na promoção "
                + campos.get("id_promocao") + " foi registrada!") + "}" : "{}").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(completo ? 200 : 400, resposta.length);
        exchange.getResponseBody().write(resposta);
        exchange.close();
    }

    void stop() {
        server.stop(0);
    }
}
