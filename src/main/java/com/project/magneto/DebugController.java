/*
 * Opens a Swing window for editing GameParams while the game runs. Moving the speed slider writes
 * its value into the text field, and every change to the text field stores a new speed in
 * GameParams. Typing in the field does not move the slider. SAVE writes the whole parameter map to
 * its file. The window also holds a hitCheck toggle and four ObstaclePanels, one for each obstacle
 * key prefix, all stacked in one scrolling column.
 */
package com.project.magneto;

import com.badlogic.gdx.utils.JsonValue;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DebugController
{
	JFrame frame;
	ObstaclePanel movingBoxPanel;
	ObstaclePanel stuckBoxPanel;
	ObstaclePanel solidObstaclePanel;
	ObstaclePanel portalTubePanel;
	
	/**
	 * Read by outside code. It only changes when the checkbox fires an item event.
	 */
	boolean hitCheck = false;
	
	public DebugController()
	{
		frame = new JFrame("Debug Controller");
		frame.setSize(600,800);
		frame.setLayout(new GridLayout(0,1));
		JPanel mainPanel = new JPanel(new GridLayout(0,1));
		frame.add(mainPanel);
		
		JPanel scrollPanel = new JPanel(new GridLayout(0,1));
		JScrollPane scrollPane = new JScrollPane(scrollPanel);
		
		mainPanel.add(scrollPane);
		
		JPanel topPanel = new JPanel(new GridLayout(2,0));
		
		// This local checkbox hides the field of the same name, so its listener reaches the field
		// through DebugController.this.
		JCheckBox hitCheck = new JCheckBox();
		hitCheck.setText("hitCheck");
		topPanel.add(hitCheck);
		
		// Range 0 to 1000; the saved speed must lie in that range or the constructor throws.
		final JSlider speedSlider = new JSlider(JSlider.HORIZONTAL,0,1000,GameParams.getInstance().getInt("speed"));
		speedSlider.setMajorTickSpacing(200);
		speedSlider.setMinorTickSpacing(50);
		speedSlider.setPaintTicks(true);
		speedSlider.setPaintLabels(true);
		final JTextField speedTextField = new JTextField();
		
		
		speedSlider.addChangeListener(new ChangeListener() {
	
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// setText fires the document listener below, so dragging the slider updates the
				// stored speed. The removal step of setText leaves empty text, which that listener
				// skips.
				speedTextField.setText(Integer.toString(speedSlider.getValue()));
				
			}
		});
		
		speedTextField.getDocument().addDocumentListener(new DocumentListener() {
			
			@Override
			public void removeUpdate(DocumentEvent e)
			{
				update();
			}
			
			@Override
			public void insertUpdate(DocumentEvent e)
			{
				update();
			}
			
			@Override
			public void changedUpdate(DocumentEvent e)
			{
				update();
			}
			
			public void update()
			{
				String text = speedTextField.getText();
				// Empty text, or text that is no int such as a lone minus sign, leaves the stored
				// speed unchanged.
				if(!text.isEmpty())
				{
					try
					{
						// Stored as a JsonValue, which GameParams.put turns into a Long.
						GameParams.getInstance().put("speed",new JsonValue(Integer.parseInt(text)));
					}
					catch (NumberFormatException ex)
					{
					}
				}
			}
		});
		
		topPanel.add(speedTextField);
		
		JButton export = new JButton("SAVE");
		topPanel.add(export);
		topPanel.add(speedSlider);
		
		
		export.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Writes every key in the map, including changes made from the obstacle panels,
				// not only speed.
				GameParams.getInstance().saveToFile();
				
			}
		});
		hitCheck.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e)
			{
				// The field is flipped rather than read from the box. Each click fires one item
				// event, so it keeps matching the box as long as both start false.
				DebugController.this.hitCheck = !DebugController.this.hitCheck;
				
			}
		});
		
		scrollPanel.add(topPanel);
		
		// Each prefix matches the start of GameParams keys such as moving_box_min_gap.
		// solid_obstacle_ gets false as its last argument, and the GameParams defaults hold no
		// solid_obstacle_ speed keys.
		movingBoxPanel = new ObstaclePanel(scrollPanel, "moving_box_", true, true);
		stuckBoxPanel = new ObstaclePanel(scrollPanel, "stuck_box_", true, true);
		solidObstaclePanel = new ObstaclePanel(scrollPanel, "solid_obstacle_", true, false);
		portalTubePanel = new ObstaclePanel(scrollPanel, "portal_tube_", true, true);
		// The window is shown only after all the panels are added.
		frame.setVisible(true);
		
	}

}
