/*
 * Adds a labelled min/max pair of sliders with mirrored text fields to a panel, initialised from
 * the GameParams keys path + "min_" + tag and path + "max_" + tag; e.g. path moving_box_ and tag
 * speed read moving_box_min_speed and moving_box_max_speed. The two change listeners keep min at
 * or below max by narrowing each other's range, and each text field's document carries its own key
 * and a TextFieldDocumentListener.
 */
package com.project.magneto;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SliderPanel {

    final JTextField minTextField = new JTextField("0");
    final JTextField maxTextField = new JTextField("0");

    /**
     * The min slider starts with range 0..0 and widens only when the max slider's listener raises
     * its maximum.
     */
    final JSlider minSlider = new JSlider(JSlider.HORIZONTAL, 0, 0, 0);
    final JSlider maxSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 0);


    public SliderPanel(JPanel panel, String path, String labelText, String tag) {
        JLabel label = new JLabel(labelText);

        minSlider.setMajorTickSpacing(200);
        minSlider.setMinorTickSpacing(50);

        minSlider.setPaintTicks(true);
        minSlider.setPaintLabels(true);

        maxSlider.setMajorTickSpacing(200);
        maxSlider.setMinorTickSpacing(50);

        maxSlider.setPaintTicks(true);
        maxSlider.setPaintLabels(true);

        minSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                minTextField.setText(Integer.toString(minSlider.getValue()));
                maxSlider.setMinimum(minSlider.getValue());
            }
        });

        maxSlider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                maxTextField.setText(Integer.toString(maxSlider.getValue()));
                minSlider.setMaximum(maxSlider.getValue());
            }
        });

        panel.add(label);

        panel.add(minTextField);
        panel.add(minSlider);

        panel.add(maxTextField);
        panel.add(maxSlider);

        String maxParam = path + "max_" + tag;
        String minParam = path + "min_" + tag;

        // The max is loaded first because its listener raises the min slider's maximum; loading
        // min first would clamp it to 0.
        maxSlider.setValue(GameParams.getInstance().getInt(maxParam));
        maxTextField.setText(Integer.toString(maxSlider.getValue()));
        maxTextField.getDocument().putProperty("owner", maxTextField);
        maxTextField.getDocument().putProperty("param", maxParam);
        // The listener is registered after the initial setText, so only later edits and
        // slider-driven updates reach it.
        maxTextField.getDocument().addDocumentListener(new TextFieldDocumentListener());

        minSlider.setValue(GameParams.getInstance().getInt(minParam));
        minTextField.setText(Integer.toString(minSlider.getValue()));
        minTextField.getDocument().putProperty("owner", minTextField);
        minTextField.getDocument().putProperty("param", minParam);
        minTextField.getDocument().addDocumentListener(new TextFieldDocumentListener());
    }
}
