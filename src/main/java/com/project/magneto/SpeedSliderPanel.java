/*
 * A SliderPanel reading the path's min_speed and max_speed keys.
 */
package com.project.magneto;

import javax.swing.JPanel;

class SpeedSliderPanel extends SliderPanel {
    public SpeedSliderPanel(JPanel panel, String path, String label) {
        super(panel, path, label, "speed");
    }
}
