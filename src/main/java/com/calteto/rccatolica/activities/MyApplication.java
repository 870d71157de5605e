/*
 * A static field passes the chosen promotion between screens; it stays null until something
 * assigns it.
 */
package com.calteto.rccatolica.activities;

import android.app.Application;

/**
 * The application. Holds the promotion that the list screen picked, for PromocoesInformacoes.
 */
public class MyApplication extends Application {
    public static Promocao promocao;
}
