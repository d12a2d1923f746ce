/*
 * Callback with one method for an OK choice and one for a cancel choice.
 */
package com.prilario.guides.app.interfaces;

public interface DialogCallback
{
    public void OnOkSelected();
    public void OnCancelSelected();
}
