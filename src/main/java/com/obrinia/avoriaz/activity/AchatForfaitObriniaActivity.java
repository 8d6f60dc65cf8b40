package com.obrinia.avoriaz.activity;

import com.obrinia.avoriaz.R;

/**
 * The purchase web page for the ski passes loaded on the resort's reloadable pass card: the same
 * screen as AchatForfaitClassiqueActivity with its own page and title. Nothing here buys anything.
 */
public class AchatForfaitObriniaActivity extends AchatForfaitClassiqueActivity {

    @Override
    protected String purchaseUrl(boolean french) {
        return french ? "https://www.ticketing-site.example/carte-forfait/" : "https://www.ticketing-site.example/en/pass-card/";
    }

    @Override
    protected int titleRes() {
        return R.string.titleAchatForfaitObrinia;
    }
}
