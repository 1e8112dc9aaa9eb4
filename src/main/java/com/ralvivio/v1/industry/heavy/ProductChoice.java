package com.ralvivio.v1.industry.heavy;

import net.minecraft.network.chat.Component;

/** A heavy machine form whose cycle product is selected from several products. */
public interface ProductChoice {

    /** How many products this form can choose from. */
    int productCount();

    /** The selected product index. */
    int productIndex();

    /** Selects a product index. */
    void chooseProduct(int product);

    /** The display name of a product. */
    Component productName(int product);
}
