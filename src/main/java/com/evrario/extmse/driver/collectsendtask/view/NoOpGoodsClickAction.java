/*
 * Supplies one shared do-nothing callback that returns Unit; it is the placeholder model's
 * goods-click action until setUiModel provides a real one.
 */
package com.evrario.extmse.driver.collectsendtask.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpGoodsClickAction extends Lambda implements Function0 {
    public static final NoOpGoodsClickAction instance = new NoOpGoodsClickAction();

    NoOpGoodsClickAction() {
        super(0);
    }

    @Override
    public Object invoke() {
        doNothing();
        return Unit.INSTANCE;
    }

    public final void doNothing() {
    }
}
