/*
 * Immutable value for one promotion, all set once in the constructor: an id, which the sign-up
 * sends as id_promocao, an image URL and an HTML description.
 */
package com.calteto.rccatolica.activities;

/**
 * A promotion: its id on the promotions server, its image URL and its HTML description.
 */
public class Promocao {
    private final int id;
    private final String imagem;
    private final String descricao;

    public Promocao(int id, String imagem, String descricao) {
        this.id = id;
        this.imagem = imagem;
        this.descricao = descricao;
    }

    public int getId() {
        return id;
    }

    public String getImagem() {
        return imagem;
    }

    public String getDescricao() {
        return descricao;
    }
}
