/*
 * Supplies one shared callback that does nothing and returns Unit; the placeholder model uses it
 * as the box-click action until real callbacks arrive.
 */
package com.evrario.extmse.driver.collectsendtask.view;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NoOpBoxClickAction extends Lambda implements Function0 {
    public static final NoOpBoxClickAction instance = new NoOpBoxClickAction();

    NoOpBoxClickAction() {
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
