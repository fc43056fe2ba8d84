package com.project.magneto;

import com.badlogic.gdx.utils.JsonValue;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Stores the number in a slider panel's text field under the "param" key that the panel put on
 * the field's document, next to its "owner" field.
 */
class TextFieldDocumentListener implements DocumentListener {

    @Override
    public void insertUpdate(DocumentEvent e) {
        update(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        update(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        update(e);
    }

    private void update(DocumentEvent e) {
        String text = ((JTextField) e.getDocument().getProperty("owner")).getText();
        // Empty text, or text that is no int, leaves the stored value unchanged, as the speed
        // field does.
        if (!text.isEmpty()) {
            try {
                GameParams.getInstance().put((String) e.getDocument().getProperty("param"), new JsonValue(Integer.parseInt(text)));
            } catch (NumberFormatException ex) {
            }
        }
    }
}
