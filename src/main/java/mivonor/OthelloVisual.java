/*
 * Shows a Swing window that replays an Othello game from a referee log file, one board position at
 * a time. The constructor builds a header with a file picker, two side panels with each player's
 * name, disk count and output text, a bottom bar of back and forward arrows around a move-number
 * field, and an 8x8 board of custom-painted cells. Opening a log parses it into a list of
 * GameState snapshots whose index 0 is the shared opening position. The arrows and the field then
 * move stateNum within that list, and displayState copies the chosen snapshot onto the cells,
 * counts and text areas. The frame handles every button and field event itself.
 */
package mivonor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Scanner;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.filechooser.FileSystemView;
import javax.swing.plaf.basic.BasicArrowButton;

public class OthelloVisual extends JFrame implements ActionListener {

    private static final long serialVersionUID = 1L;
    /**
     * Ints used as indexes into the two-element per-player arrays below; they are separate from
     * the CellState constants of the same names.
     */
    private static final int BLACK = 0, WHITE = 1;
    public enum CellState {EMPTY, BLACK, WHITE};
    private static final String[] NAMES = {"Black", "White"};
    /**
     * Opening position filled in by makeBoard; the same object is put back at index 0 each time a
     * log is loaded.
     */
    private GameState defaultState = new GameState();
    /**
     * The 64 board panels in row-major order, so index = row * 8 + column; displayState writes
     * each snapshot into them.
     */
    private ArrayList<OthelloCell> cells = new ArrayList<OthelloCell>();
    /**
     * Snapshots in playback order: index 0 is the opening position and each later entry is the
     * board after one logged move.
     */
    private ArrayList<GameState> gameStates = new ArrayList<GameState>();
    /**
     * Index of the snapshot on display; -1 until makeBoard registers the opening state, after
     * which navigation keeps it between 0 and the last index.
     */
    private int stateNum = -1;
    /**
     * Both start at 2, matching the four starting disks, until displayState recounts.
     */
    private JLabel[] diskCount = {new JLabel("2"), new JLabel("2")};
    private String[] playerNames = new String[2];
    private JLabel[] playerNameLabel = {new JLabel(""), new JLabel("")};
    private JTextArea[] playerTextAreas = {new JTextArea(), new JTextArea()};
    private JLabel fileLabel = new JLabel("No File Selected.");
    /**
     * Shows stateNum and lets the user type one; pressing Enter fires the setState command.
     */
    private JTextField moveNumberField = new JTextField("0", 3);

    public OthelloVisual() {
        super("Othello Game Visualizer");
        // These placeholders must be set before makeSidePanel runs, because it builds the name
        // labels from them.
        playerNames[BLACK] = "blackPlayerName";
        playerNames[WHITE] = "whitePlayerName";
        this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        this.setPreferredSize(new Dimension(1500, 1000));
        this.setBackground(Color.green);
        this.getContentPane().add(makeHeader(), BorderLayout.NORTH);
        this.getContentPane().add(makeBottomPanel(), BorderLayout.SOUTH);
        this.getContentPane().add(makeSidePanel(BLACK), BorderLayout.WEST);
        this.getContentPane().add(makeSidePanel(WHITE), BorderLayout.EAST);
        // Added last; makeBoard also seeds the opening state and sets stateNum to 0.
        this.getContentPane().add(makeBoard(), BorderLayout.CENTER);
    }

    private JPanel makeHeader() {
        JPanel headerPanel = new JPanel(new GridLayout(3, 1));

        JLabel courseLabel = new JLabel("CSCI 312: Introduction to AI");
        courseLabel.setHorizontalAlignment(SwingConstants.CENTER);
        courseLabel.setFont(courseLabel.getFont().deriveFont(14f));

        JLabel titleLabel = new JLabel("Othello Game Visualizer");
        titleLabel.setFont(titleLabel.getFont().deriveFont(24f));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);

        JButton fileButton = new JButton("Open Logfile");
        // A JButton's action command defaults to its text, which is the string actionPerformed
        // switches on.
        fileButton.addActionListener(this);
        fileButton.setSize(new Dimension(20, 10));
        JPanel filePanel = new JPanel();

        filePanel.add(fileButton);
        filePanel.add(this.fileLabel);

        headerPanel.add(courseLabel);
        headerPanel.add(titleLabel);
        headerPanel.add(filePanel);
        return headerPanel;
    }

    private JPanel makeSidePanel(int pos) {
        GridBagConstraints gridBagConstraint = new GridBagConstraints();
        JPanel sidePanel = new JPanel(new GridBagLayout());
        sidePanel.setPreferredSize(new Dimension(300,  800));

        // Replaces the preset label in the array, so later renames in setupGameStates update the
        // label that is actually shown.
        this.playerNameLabel[pos] = new JLabel(NAMES[pos] + ": " + this.playerNames[pos]);
        this.playerNameLabel[pos].setFont(this.playerNameLabel[pos].getFont().deriveFont(16f));

        JPanel diskPanel = new JPanel(new GridLayout(1, 2));
        JLabel diskLabel = new JLabel("Disk Count: ");
        diskLabel.setFont(diskLabel.getFont().deriveFont(16f));
        this.diskCount[pos].setFont(this.diskCount[pos].getFont().deriveFont(16f));
        diskPanel.add(diskLabel);
        diskPanel.add(this.diskCount[pos]);

        this.playerTextAreas[pos].setEditable(false);
        this.playerTextAreas[pos].setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(0,0,0), new Color(0,0,0), new Color(200, 200, 200), new Color(200, 200, 200)));
		JScrollPane scrollPane = new JScrollPane(playerTextAreas[pos]);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
        scrollPane.setPreferredSize(new Dimension(300, 600));

        // Stacks the name, the disk count and the output area vertically in one column.
        gridBagConstraint.gridx = 0;
        gridBagConstraint.gridy = 0;
        sidePanel.add(this.playerNameLabel[pos], gridBagConstraint);
        gridBagConstraint.gridx = 0;
        gridBagConstraint.gridy = 1;
        sidePanel.add(diskPanel, gridBagConstraint);
        gridBagConstraint.gridx = 0;
        gridBagConstraint.gridy = 2;
        sidePanel.add(scrollPane, gridBagConstraint);

        return sidePanel;
    }

    private JPanel makeBottomPanel() {
        JPanel bottomPanel = new JPanel(new GridBagLayout());
        bottomPanel.setPreferredSize(new Dimension(this.getWidth(), 50));
        // Overriding getPreferredSize fixes the arrow at 50x30 instead of the arrow button's small
        // default size.
        BasicArrowButton backArrowButton = new BasicArrowButton(BasicArrowButton.WEST) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(50, 30);
            }
        };
        // The back and forward commands are what tell the two arrows apart in actionPerformed.
        backArrowButton.setActionCommand("back");
        BasicArrowButton forwardArrowButton = new BasicArrowButton(BasicArrowButton.EAST) {
            @Override
            public Dimension getPreferredSize() {
                return new Dimension(50, 30);
            }
        };
        forwardArrowButton.setActionCommand("forward");
        bottomPanel.add(backArrowButton);
        bottomPanel.add(moveNumberField);
        bottomPanel.add(forwardArrowButton);

        moveNumberField.setPreferredSize(new Dimension(25, 30));
        moveNumberField.setActionCommand("setState");

        moveNumberField.addActionListener(this);
        backArrowButton.addActionListener(this);
        forwardArrowButton.addActionListener(this);
        return bottomPanel;
    }

    private JPanel makeBoard() {
        JPanel othelloBoard = new JPanel(new BorderLayout());
        JPanel othelloCells = new JPanel(new GridLayout(8,8));
        othelloCells.setBackground(new Color(0, 120, 0));

        JPanel columnBar = new JPanel();
        columnBar.setLayout(new GridLayout(1,8));
        columnBar.setBackground(Color.BLACK);

        JPanel rowBar = new JPanel();
        rowBar.setBackground(Color.BLACK);
        rowBar.setLayout(new GridLayout(8,1));

        for(int i = 0; i < 8; i++) {
            // Columns are lettered a to h across the top and rows numbered 1 to 8 down the left,
            // so cell index 27 (row 3, column 3) is d4.
            JLabel columnLabel = new JLabel((char)('a' + i) + "");
            JLabel rowLabel = new JLabel((i + 1) + "");
            columnLabel.setHorizontalAlignment(JLabel.CENTER);
            rowLabel.setVerticalAlignment(JLabel.CENTER);
            columnLabel.setOpaque(true);
            rowLabel.setOpaque(true);
            columnLabel.setBackground(Color.BLACK);
            rowLabel.setBackground(Color.BLACK);
            columnLabel.setForeground(Color.WHITE);
            rowLabel.setForeground(Color.WHITE);
            columnBar.add(columnLabel);
            rowBar.add(rowLabel);
        }

        for(int i = 0; i < 64 ; i++) {
            // Indexes 27, 28, 35 and 36 are d4, e4, d5 and e5: the centre cross with White on d4
            // and e5 and Black on e4 and d5.
            if(i == 27 || i ==36) {
                defaultState.board.add(CellState.WHITE);
            } else if(i == 28 || i ==35) {
                defaultState.board.add(CellState.BLACK);
            } else {
                defaultState.board.add(CellState.EMPTY);
            }

            // Cells start empty; the four centre disks are set after the loop.
            this.cells.add(new OthelloCell(CellState.EMPTY));
            othelloCells.add(cells.get(i));
        }

        this.cells.get(27).setState(CellState.WHITE);
        this.cells.get(28).setState(CellState.BLACK);
        this.cells.get(35).setState(CellState.BLACK);
        this.cells.get(36).setState(CellState.WHITE);

        // Black moves first from the opening position, which has no move text and no output.
        defaultState.currentMove = "";
        defaultState.currentPlayer= BLACK;

        gameStates.add(defaultState);
        this.stateNum = 0;

        othelloBoard.add(BorderLayout.NORTH, columnBar);
        othelloBoard.add(BorderLayout.CENTER, othelloCells);
        othelloBoard.add(BorderLayout.WEST, rowBar);
        return othelloBoard;
    }

    /**
     * Replaces the loaded game with the states parsed from a referee log. On any exception the
     * error is printed; once the file is open, the states read so far stay loaded and the view
     * rewinds to the opening position.
     */
    private void setupGameStates(String filename) {
    	// If the file cannot be opened, the Scanner constructor throws before gameStates is
    	// replaced, so the previously loaded game stays on screen.
    	try(Scanner logFile = new Scanner(new File(filename))){
    		// Starting a fresh list drops any states from an earlier file, the shared opening
    		// state is put back at index 0 and the view rewinds to it.
    		gameStates = new ArrayList<GameState>();
			gameStates.add(defaultState);
			this.stateNum = 0;
    		String inputLine;
    		int pos;
    		// Skips ahead to the referee line announcing Black; the name is the text from a fixed
    		// offset up to the " as Black." marker. If no such line exists, this loop consumes the
    		// whole file and nothing else is parsed.
    		while(logFile.hasNextLine()){
                inputLine = logFile.nextLine();
    			pos = inputLine.indexOf(" as Black.");
    			if(pos > -1 && inputLine.indexOf("Referee: Initialized") > -1){
    				this.playerNames[BLACK] = inputLine.substring(21, pos);
                    this.playerNameLabel[BLACK].setText(NAMES[BLACK] + ": " + this.playerNames[BLACK]);
                    break;
    			}
    		}
    		// Searches onward from the Black line, so the White announcement must come after it in
    		// the log.
    		while(logFile.hasNextLine()){
                inputLine = logFile.nextLine();
    			pos = inputLine.indexOf(" as White.");
    			if(pos > -1 && inputLine.indexOf("Referee: Initialized") > -1){
    				this.playerNames[WHITE] = inputLine.substring(21, pos);
                    this.playerNameLabel[WHITE].setText(NAMES[WHITE] + ": " + this.playerNames[WHITE]);
                    break;
    			}
    		}
			// Gathers output and then a board for the next snapshot; currentPlayer alternates from
			// Black, so the first move's snapshot is credited to Black, the second to White, and
			// so on.
			GameState currentState = new GameState();
			currentState.currentPlayer = BLACK;
			int currentPlayer = BLACK;
    		while(logFile.hasNextLine()){
                inputLine = logFile.nextLine();
    			// Lines not starting with "Referee" are player output, attached to the snapshot
    			// that the next move completes. Referee lines that are neither a move nor the
    			// endgame score are ignored.
    			if(inputLine.indexOf("Referee") != 0){
					currentState.output.add(inputLine);
					continue;
                } else if(inputLine.indexOf("Referee Endgame Score") == 0) {
                    break;
                } else if(inputLine.indexOf("Referee Move #") == 0) {
                    currentState.currentMove = inputLine.substring(9);
                    // The move header is followed by two skipped lines, eight board rows and one
                    // more skipped line; a file ending inside this block makes nextLine throw,
                    // which the catch below reports.
                    logFile.nextLine();
                    logFile.nextLine();
                    int row, i;
                    for(row = 0; row < 8; row++){
                        inputLine = logFile.nextLine();
                        // Each row keeps characters 13 to 28, then spaces are removed, so a slice
                        // like "- - - W B - - -" leaves the eight symbols "---WB---". Any other
                        // symbol adds no cell, and fewer than eight left make charAt throw.
                        inputLine = inputLine.substring(13, 29);
                        inputLine = inputLine.replaceAll(" ", "");
                        for(i = 0; i < 8; i++){
                            switch(inputLine.charAt(i)){
                                case '-':
                                    currentState.board.add(CellState.EMPTY);
                                    break;
                                case 'W':
                                    currentState.board.add(CellState.WHITE);
                                    break;
                                case 'B':
                                    currentState.board.add(CellState.BLACK);
                                    break;
                            }
                        }
                    }
                    logFile.nextLine();
                    // Stores the finished snapshot and starts the next one for the other player;
                    // after Black's move, currentPlayer becomes (0 + 1) % 2 = 1.
                    gameStates.add(currentState);
                    currentPlayer = (currentPlayer + 1) % 2;
                    currentState = new GameState();
                    currentState.currentPlayer = currentPlayer;
                }
    		}
            logFile.close();
            // Rewinds to the opening so the newly loaded game is shown from its start.
            this.stateNum = 0;
    	}
    	catch(Exception e){
    		System.err.println(e);
        }
    }

    /**
     * Copies the snapshot at stateNum onto the board cells, recounts the disks and shows the
     * snapshot's output; an out-of-range index changes nothing.
     */
    private void displayState() {
        if(this.stateNum < 0 || this.stateNum >= gameStates.size()) {
            return;
        }
        ArrayList<CellState> board = gameStates.get(stateNum).board;
		int i, blackCount = 0, whiteCount = 0;
		// Only board.size() cells are written, so a snapshot shorter than 64 leaves the remaining
		// cells as they were.
		for(i = 0; i < board.size(); i++){
			this.cells.get(i).setState(board.get(i));
			if(board.get(i) == CellState.BLACK){
				blackCount++;
			} else if(board.get(i) == CellState.WHITE){
				whiteCount++;
			}
		}
		this.diskCount[BLACK].setText("" + blackCount);
        this.diskCount[WHITE].setText("" + whiteCount);
        // Output goes to the text area of the player who made this move, and the other area is
        // cleared; currentPlayer 1 fills White's area and clears index (1 + 1) % 2 = 0. A snapshot
        // with no output, such as the opening, leaves both areas unchanged.
        if(gameStates.get(stateNum).output.size() > 0){
            String result = "";
			for(String outString :gameStates.get(stateNum).output){
				result += outString + '\n';
			}
			this.playerTextAreas[gameStates.get(stateNum).currentPlayer].setText(result);
			this.playerTextAreas[(gameStates.get(stateNum).currentPlayer + 1) % 2].setText("");
		}
        // The cells only show their new states once repainted.
        repaint();
    }

    /**
     * Dispatches on the action command: the file button, Enter in the move field, and the two
     * arrows.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        switch(command) {
            case "Open Logfile":
		        JFileChooser fileChooser = new JFileChooser(FileSystemView.getFileSystemView().getHomeDirectory());
				fileChooser.setAcceptAllFileFilterUsed(false);
                fileChooser.setDialogTitle("Select a .log file created by Dr. Vale's Othello Referee");
                FileNameExtensionFilter logFilter = new FileNameExtensionFilter("Only .log files", "log");
                fileChooser.addChoosableFileFilter(logFilter);
                // A null parent centres the dialog on the screen rather than over this frame.
                int status = fileChooser.showOpenDialog(null);
				if(status == JFileChooser.APPROVE_OPTION){
                    String fileName = fileChooser.getSelectedFile().getAbsolutePath();
                    this.fileLabel.setText(fileName);
                    setupGameStates(fileName);
                    // After a successful parse setupGameStates leaves stateNum at 0, so the field
                    // and the board show the opening position.
                    moveNumberField.setText(this.stateNum + "");
                    displayState();
                } else {
                    this.fileLabel.setText("the user cancelled the operation");
                }
                break;
            case "setState":
                int value;
                try{
                    value = Integer.parseInt(moveNumberField.getText());
                } catch(NumberFormatException e){
                    // Text that is not a number counts as out of range, so the field reverts below.
                    value = -1;
                }
                // Only an existing index is accepted; otherwise stateNum stays and the field is
                // reset to it, so typing 99 when there are 40 states brings back the previous
                // number.
                if(value >= 0 && value < this.gameStates.size()){
                    this.stateNum = value;
                }
                moveNumberField.setText(this.stateNum + "");
                displayState();
                break;

            case "back":
                // Stepping back from 0 gives -1, which is clamped back to 0.
                this.stateNum--;
                if(this.gameStates.size() > 0 && this.stateNum < 0){
                    this.stateNum = 0;
                }
                moveNumberField.setText(this.stateNum + "");
                displayState();
                break;

            case "forward":
                // Stepping past the last snapshot is clamped: with 5 states, going forward from 4
                // gives 5, which is reset to 4.
                this.stateNum++;
                if(this.gameStates.size() < 0 || this.stateNum >= this.gameStates.size()){
                    this.stateNum = this.gameStates.size() - 1;
                }
                moveNumberField.setText(this.stateNum + "");
                displayState();
                break;
            default:
                // Any other command is only printed.
                System.out.println(event);
        }
    }

    /**
     * One board square that paints a disk for its CellState; a state change shows only after a
     * repaint.
     */
    class OthelloCell extends JPanel {
        private static final long serialVersionUID = 1L;
        CellState state;

        OthelloCell(CellState state) {
            this.state = state;
            this.setBackground(new Color(0,150,0));
            this.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, new Color(0,0,0), new Color(0,0,0), new Color(200, 200, 200),    new Color(200, 200, 200)));
        }

        /**
         * Swaps black and white; an empty cell stays empty.
         */
        void flip() {
            if(state == CellState.BLACK) {
                state = CellState.WHITE;
            } else if(state == CellState.WHITE) {
                state = CellState.BLACK;
            }
        }

        void setState(CellState state) {
            this.state = state;
        }

        /**
         * Empty cells draw nothing. A disk fills the cell inset by 3 pixels on each side, so a
         * 60x60 cell gets a 54x54 oval at (3,3), outlined in the opposite colour.
         */
        public void paintComponent(Graphics page) {
            if(state != CellState.EMPTY) {
                if(state == CellState.BLACK) {
                    page.setColor(Color.BLACK);
                } else {
                    page.setColor(Color.WHITE);
                }

                int topX = 3, topY = 3;

                page.fillOval(topX, topY, this.getWidth() - 2 * topX, this.getHeight() - 2 * topY);

                if(state == CellState.BLACK) {
                    page.setColor(Color.WHITE);
                } else {
                    page.setColor(Color.BLACK);
                }
                page.drawOval(topX, topY, this.getWidth() - 2 * topX, this.getHeight() - 2 * topY);
            }
        }
    }

    public class OthelloCellPanel extends JPanel {
        private static final long serialVersionUID = 1L;

        public OthelloCellPanel() {
            setLayout(new GridLayout(8, 8));
            setBackground(Color.green);
        }
    }

    /**
     * One snapshot: board holds CellStates in the same row-major order as cells, output holds the
     * player lines logged before the move, and currentPlayer selects which text area shows them.
     */
    class GameState {
        String currentMove;
        int currentPlayer;
        ArrayList<CellState> board = new ArrayList<>();
        ArrayList<String> output = new ArrayList<>();
    }
}
