/*
 * Tests the Othello log viewer end to end by launching TestOthelloViz.main and driving the
 * OthelloVisual frame it opens. Each test clicks buttons by action command, types into the move
 * field, or answers the file chooser from a helper thread. Results are read back by walking the
 * component tree with find and rendering the cells as a board string. Every component access is
 * wrapped in onEdt so it runs on the Swing event thread. Each test disposes its frame afterwards.
 */
package mivonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window that TestOthelloViz opens the way a user does, and reads the results off its
 * components.
 */
public class OthelloVisualTest {

    /**
     * Eight rows of eight cells, with rows separated by a space; '-' is empty, 'B' black and 'W'
     * white, the same encoding that board() builds.
     */
    private static final String OPENING = "-------- -------- -------- ---WB--- ---BW--- -------- -------- --------";
    private static final String MOVE_2 = "-------- -------- --WB---- ---WB--- ---BW--- -------- -------- --------";
    private static final String MOVE_4 = "-------- -------- --WWW--- --BBW--- ---BW--- -------- -------- --------";
    /**
     * Made absolute so getPath() gives the full path that the file label is expected to show after
     * this file is chosen.
     */
    private static final File SAMPLE = new File("stubs/sample.log").getAbsoluteFile();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set in start; if no matching frame is found it stays null and every test, and close, throws
     * NullPointerException.
     */
    private OthelloVisual frame;

    @Before
    public void start() throws Exception {
        TestOthelloViz.main(new String[0]);
        // invokeAndWait runs only after events already queued on the event thread, so a frame that
        // main creates with invokeLater exists by the time this search runs.
        onEdt(() -> {
            for (Frame f : Frame.getFrames()) {
                // Frame.getFrames also lists frames disposed by earlier tests, so isDisplayable
                // keeps only the live one.
                if (f instanceof OthelloVisual && f.isDisplayable()) {
                    frame = (OthelloVisual) f;
                }
            }
        });
    }

    @After
    public void close() throws Exception {
        // Disposing makes the frame non-displayable, so the next test's start does not pick it up
        // again.
        onEdt(() -> frame.dispose());
    }

    @Test
    public void startShowsOpeningPosition() throws Exception {
        assertTrue(frame.isShowing());
        assertEquals(OPENING, board());
        assertEquals("2", diskCount(BorderLayout.WEST));
        assertEquals("2", diskCount(BorderLayout.EAST));
        assertEquals("0", moveField().getText());
        assertEquals("Black: blackPlayerName", side(BorderLayout.WEST, JLabel.class).get(0).getText());
        assertEquals("White: whitePlayerName", side(BorderLayout.EAST, JLabel.class).get(0).getText());
    }

    @Test
    public void openLogfileLoadsNamesAndRewindsOrReportsCancel() throws Exception {
        open(SAMPLE);
        click("forward");
        click("forward");
        // Reopening after stepping to move 2 checks that loading a log rewinds to the opening
        // position.
        JFileChooser chooser = open(SAMPLE);
        assertFalse(chooser.isAcceptAllFileFilterUsed());
        assertTrue(chooser.getFileFilter().accept(new File("game.log")));
        assertFalse(chooser.getFileFilter().accept(new File("game.txt")));
        assertEquals(SAMPLE.getPath(), fileLabel().getText());
        assertEquals("Black: Minimax", side(BorderLayout.WEST, JLabel.class).get(0).getText());
        assertEquals("White: Greedy", side(BorderLayout.EAST, JLabel.class).get(0).getText());
        assertEquals(OPENING, board());

        // A null file makes the helper cancel the chooser instead of approving it.
        open(null);
        assertEquals("the user cancelled the operation", fileLabel().getText());
    }

    @Test
    public void arrowsStepThroughTheGameWithinItsBounds() throws Exception {
        open(SAMPLE);
        // Back at move 0 leaves the counter at 0, the lower bound.
        click("back");
        assertEquals("0", moveField().getText());
        click("forward");
        click("forward");
        assertEquals("2", moveField().getText());
        assertEquals(MOVE_2, board());
        assertEquals("3", diskCount(BorderLayout.WEST));
        assertEquals("3", diskCount(BorderLayout.EAST));
        assertEquals("", output(BorderLayout.WEST));
        assertEquals("Greedy: c3 flips 1 disk\nGreedy: playing c3\n", output(BorderLayout.EAST));
        // Three clicks from move 2 end at 4, so forward stops at the sample's last move.
        click("forward");
        click("forward");
        click("forward");
        assertEquals("4", moveField().getText());
        assertEquals(MOVE_4, board());
        click("back");
        assertEquals("3", moveField().getText());
        // After stepping back to move 3, only the moving side's panel shows that move's engine
        // output; the other side's panel is empty.
        assertEquals("Minimax: searched 4 plies, 58 nodes\nMinimax: playing c4\n", output(BorderLayout.WEST));
        assertEquals("", output(BorderLayout.EAST));
    }

    @Test
    public void enterJumpsToATypedMoveAndRevertsOutsideTheGame() throws Exception {
        open(SAMPLE);
        enterMove("4");
        // MOVE_4 holds 3 B and 5 W cells, which matches the disk counts below.
        assertEquals(MOVE_4, board());
        assertEquals("3", diskCount(BorderLayout.WEST));
        assertEquals("5", diskCount(BorderLayout.EAST));
        // Move 5 lies past the end of the game, so the field reverts to 4 and the board stays
        // unchanged.
        enterMove("5");
        assertEquals("4", moveField().getText());
        assertEquals(MOVE_4, board());
    }

    @Test
    public void logCutInsideABoardKeepsTheMovesBeforeTheCut() throws Exception {
        List<String> lines = Files.readAllLines(SAMPLE.toPath());
        File cut = folder.newFile("cut.log");
        // The log is kept through the fourth line after the move-3 announcement (subList's end is
        // exclusive). The viewer then offers moves only up to 2, so the three forward clicks stop
        // there.
        Files.write(cut.toPath(), lines.subList(0, lines.indexOf("Referee Move #3: Black plays c4.") + 5));
        open(cut);
        click("forward");
        click("forward");
        click("forward");
        assertEquals("2", moveField().getText());
        assertEquals(MOVE_2, board());
    }

    /**
     * Clicks Open Logfile while a helper thread approves the showing chooser with the given file,
     * or cancels it when the file is null; returns the chooser.
     */
    private JFileChooser open(File file) throws Exception {
        // The one-element array lets the helper lambda publish the chooser it finds. The helper
        // polls every 50 ms on the event thread until a showing window contains a chooser.
        JFileChooser[] shown = new JFileChooser[1];
        Thread helper = new Thread(() -> {
            try {
                while (shown[0] == null) {
                    Thread.sleep(50);
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window w : Window.getWindows()) {
                            List<JFileChooser> found = w.isShowing() ? find(w, JFileChooser.class) : List.of();
                            if (!found.isEmpty()) {
                                shown[0] = found.get(0);
                                if (file == null) {
                                    shown[0].cancelSelection();
                                } else {
                                    shown[0].setSelectedFile(file);
                                    shown[0].approveSelection();
                                }
                            }
                        }
                    });
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon helper cannot keep the JVM alive if no chooser ever appears. join gives up
        // after 10 s, leaving shown[0] null in that case.
        helper.setDaemon(true);
        helper.start();
        // The click blocks inside invokeAndWait while the modal chooser is open. Modal dialogs
        // keep dispatching events, so the helper's invokeAndWait calls still run.
        click("Open Logfile");
        helper.join(10000);
        return shown[0];
    }

    /**
     * Uses the first button whose action command matches; get() throws NoSuchElementException when
     * none matches, which fails the test through onEdt.
     */
    private void click(String command) throws Exception {
        onEdt(() -> find(frame, AbstractButton.class).stream()
                .filter(b -> command.equals(b.getActionCommand())).findFirst().get().doClick());
    }

    private void enterMove(String text) throws Exception {
        onEdt(() -> {
            moveField().setText(text);
            // postActionEvent notifies the field's action listeners, as pressing Enter would.
            moveField().postActionEvent();
        });
    }

    private String board() throws Exception {
        StringBuilder text = new StringBuilder();
        onEdt(() -> {
            List<OthelloVisual.OthelloCell> cells = find(frame, OthelloVisual.OthelloCell.class);
            for (int i = 0; i < cells.size(); i++) {
                // The state ordinal indexes "-BW", so the enum order must be empty, black, white.
                // A space is inserted before cells 8, 16 and so on, which start a new row.
                text.append(i > 0 && i % 8 == 0 ? " " : "").append("-BW".charAt(cells.get(i).state.ordinal()));
            }
        });
        return text.toString();
    }

    private JTextField moveField() {
        return find(frame, JTextField.class).get(0);
    }

    private JLabel fileLabel() {
        // The file path is the third JLabel found in the north panel.
        return find(part(BorderLayout.NORTH), JLabel.class).get(2);
    }

    /** The disk count label is the one after "Disk Count: " in a side panel. */
    private String diskCount(String side) {
        return side(side, JLabel.class).get(2).getText();
    }

    private String output(String side) {
        return side(side, JTextArea.class).get(0).getText();
    }

    private <T extends Component> List<T> side(String side, Class<T> type) {
        return find(part(side), type);
    }

    private Container part(String place) {
        Container content = frame.getContentPane();
        // Assumes the content pane uses BorderLayout; getLayoutComponent returns null for an empty
        // position.
        return (Container) ((BorderLayout) content.getLayout()).getLayoutComponent(place);
    }

    /** All components of the given type under the container, in the order they were added. */
    private static <T extends Component> List<T> find(Container parent, Class<T> type) {
        // Depth-first: a matching container is added before its own children are searched, so
        // nested matches follow it.
        List<T> found = new ArrayList<>();
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    private static void onEdt(Runnable action) throws Exception {
        // Exceptions thrown by the action come back as InvocationTargetException, so failures on
        // the event thread still fail the test. invokeAndWait throws an Error if it is called from
        // the event thread itself.
        SwingUtilities.invokeAndWait(action);
    }
}
