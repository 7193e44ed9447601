package com.evrario.lib.nxdesign.dialog

/**
 * A button of an NXDialog builder: its text, its look and what a click does. [T] is the click
 * callback the builder hands on: (DialogFragment) for message dialogs, (dialog, text) for input
 * dialogs. Without a callback a click just closes the dialog.
 */
class DialogButton<T : Function<Unit>>(val text: String, val type: DialogButtonType = DialogButtonType.Normal, val onClick: T? = null)

enum class DialogButtonType(val status: ButtonStatus) {
    Normal(ButtonStatus.Black), Cancel(ButtonStatus.Grey), Highlight(ButtonStatus.Default), Confirm(ButtonStatus.Default)
}

enum class ConfirmResult { CANCEL, CONFIRM }
