/*
 * Callback reporting a string both when it is selected and when dismissed.
 */
package app.dialog;

public interface StringActionListener {

    void onSelected(String text);

    void onDismissed(String text);

}
