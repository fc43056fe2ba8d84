/*
 * Builds one bordered Swing row for an obstacle type and appends it to the given panel: a red
 * 100x100 box holding a pre-checked spawn checkbox and the path label, followed by gap and speed
 * sub-panels. The slider groups are created only when hasGap or hasSpeed is true, and their
 * GameParams keys are built from path; the sub-panels are added even when left empty.
 */
package com.project.magneto;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

class ObstaclePanel {
    JCheckBox obstacleLive;
    SliderPanel gap;
    SliderPanel speed;

    public ObstaclePanel(JPanel frame, String path, boolean hasGap, boolean hasSpeed) {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

        JPanel imagePanel = new JPanel(new GridLayout(0, 1));
        JPanel gapPanel = new JPanel(new GridLayout(0, 1));
        JPanel speedPanel = new JPanel(new GridLayout(0, 1));
        JPanel probabilityPanel = new JPanel(new GridLayout(2, 1));

        imagePanel.setPreferredSize(new Dimension(100, 100));
        imagePanel.setBackground(Color.RED);

        panel.add(imagePanel);
        panel.add(gapPanel);
        panel.add(speedPanel);
        panel.add(probabilityPanel);

        panel.setBorder(BorderFactory.createLineBorder(Color.BLACK, 2));

        JLabel label = new JLabel(path);
        obstacleLive = new JCheckBox("spawn");
        obstacleLive.setSelected(true);
        imagePanel.add(obstacleLive);
        imagePanel.add(label);

        if (hasGap) {
            gap = new GapSliderPanel(gapPanel, path, "gap min/max");
        }

        if (hasSpeed) {
            speed = new SpeedSliderPanel(speedPanel, path, "speed min/max");
        }

        frame.add(panel);
    }
}
