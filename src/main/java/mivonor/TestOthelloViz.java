/*
 * Launches the visualizer window, packed to its preferred size, and then shows it.
 */
package mivonor;

import javax.swing.JFrame;

public class TestOthelloViz {
    public static void main(String[] args) {
        OthelloVisual frame = new OthelloVisual();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
    }
}
