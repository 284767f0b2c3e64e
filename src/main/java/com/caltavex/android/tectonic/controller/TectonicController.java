/*
 * Runs one Tectonic puzzle screen: it restores the puzzle from saved state or builds it from
 * puzzle XML, paints the grid, number row, note row and footer buttons on the panel's canvas, and
 * turns touches into selection, fills, notes, undo and hints. OnDraw recomputes every layout
 * measure (button rows, gridRect, cellSize) from the canvas size, and the touch listener maps
 * coordinates with those stored fields, so touches only resolve to cells after a draw. Edits push
 * a snapshot onto undoList first, and most fills go through FillCell and CheckSolved, which
 * reports a solved or filled-but-wrong board to PlayerActivity. A Handler loop at about 60 frames
 * per second fades regions in before the puzzle accepts fills.
 */
package com.caltavex.android.tectonic.controller;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.controller.PlayerController;
import com.caltavex.android.apps.general.CaltavexResourceManager;
import com.caltavex.android.apps.general.XmlHelper;
import com.caltavex.android.apps.listener.ControllerListener;
import com.caltavex.android.apps.listener.DrawListener;
import com.caltavex.android.apps.model.Numpad;
import com.caltavex.android.apps.model.NumpadKey;
import com.caltavex.android.apps.model.Puzzle;
import com.caltavex.android.apps.view.PuzzlePanel;
import com.caltavex.android.apps.view.dialog.IIncorrectValuesDialogTarget;
import com.caltavex.android.tectonic.R;
import com.caltavex.android.tectonic.activity.PlayerActivity;
import com.caltavex.android.tectonic.general.TectonicSettings;
import com.caltavex.android.tectonic.model.tectonic.Tectonic;
import com.caltavex.android.tectonic.model.tectonic.TectonicCell;
import com.caltavex.android.tectonic.model.tectonic.TectonicGrid;
import com.caltavex.android.tectonic.model.tectonic.TectonicRegion;
import com.caltavex.android.tectonic.model.undo.UndoCellData;
import com.caltavex.android.tectonic.model.undo.UndoStepData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class TectonicController extends PlayerController implements IIncorrectValuesDialogTarget, DrawListener {
	//region Variable declarations
	private Tectonic tectonic;
	/**
	 * Undo stack; the newest snapshot is the last element, and undoButtonPressed pops from the
	 * end. OpenPuzzle replaces it, so history never survives a load or reload.
	 */
	private ArrayList<UndoStepData> undoList = new ArrayList<UndoStepData>();
	private Paint paint = null;
	/**
	 * Only assigned while still zero, so it keeps 1% of the first canvas width seen even if later
	 * canvases differ.
	 */
	private float unit = 0;
	private float cellSize;
	private float minimumEdgeBuffer;
	private float inputBuffer;
	private float numpadBtnWidth, numpadBtnHeight;
	private float notepadBtnWidth, notepadBtnHeight;
	/**
	 * Top edge of the number row, recomputed in OnDraw; the touch handler sends touches between
	 * this and notepadBtnY to TouchDownNumpad, and DrawPuzzle uses it as the lower bound of the
	 * grid area.
	 */
	public float numpadBtnY;
	private float notepadBtnY;
	private RectF gridRect;
	/**
	 * Rectangle-to-key maps created in Init; setNumpad updates the isSelected flag of the keys
	 * they hold, and numRects is hit-tested during moves to pick the loupe number.
	 */
	private HashMap<RectF, NumpadKey> keyRects;
	private HashMap<RectF, NumpadKey> noteKeyRects;
	private HashMap<RectF, Integer> numRects;
	/**
	 * Loupe number under the finger, -1 when none; on release in default input mode, 10 clears the
	 * cell and any other positive value is written into it.
	 */
	private int selectedNum = -1;
	/**
	 * True while the loupe is active in default input mode; it gates the numRects hit test on move
	 * and the commit on release.
	 */
	private boolean drawNumpad = false;
	private final int BLACK_COLOR = Color.rgb(47, 47, 47);
	private final int GREY_COLOR = Color.rgb(123, 123, 123);
	private final int COLOR_GREEN = Color.rgb(108,182,21);
	private final int COLOR_BLUE = Color.rgb(1,114,230);
	private final int COLOR_BLUE_LIGHT = Color.rgb(109,181,255);
	private final int COLOR_DARK_GREY = Color.rgb(75,75,77);
	private int screenWidth, screenHeight;
	private int footerRowHeight = 0;
	private int footerStartY = 0;
	private int functionBtnSize,functionBtnXBuffer,functionBtnBlock,functionBtnY = 0;
	/**
	 * Starts true; while true FillCell ignores input and DrawPuzzle paints animation cells instead
	 * of normal ones. A resumed puzzle sets it false at once.
	 */
	private boolean startUpAnimRunning = true;
	private int currentStartUpAnimFrame = 0;
	private int totalAnimationFrames;
	private int regionAnimDuration;
	private float startupAnimScaleDelta = 0;
	private final int tmpAnimationMode = 2;
	/**
	 * False for the duration of OnDraw; Draw(false) is dropped while it is false, so move events
	 * and animation frames do not queue redraws behind one still running.
	 */
	private boolean drawComplete = true;
	public boolean solved = false;
	/**
	 * Armed number for the non-default input mode (pick a number, then tap cells), -1 when none.
	 * Arming a number resets selectedNote and vice versa, so at most one of the two is armed.
	 */
	private int selectedInput = -1;
	private int selectedNote = -1;
	/**
	 * Created with the controller and used to post the startup animation ticks.
	 */
	private final Handler handler = new Handler();
	private final long callDelay = 17; // 17 milliseconds = ~60fps
	//endregion

	//region Constructors
	public TectonicController(PuzzlePanel panel, ControllerListener controllerListener) {
		super(panel, controllerListener);
	}
	//endregion

	public void Init(boolean reload) {
		// Fresh maps on every Init, so a reload starts without rectangles left from the previous
		// puzzle.
		keyRects = new HashMap<RectF, NumpadKey>();
		noteKeyRects = new HashMap<RectF, NumpadKey>();
		numRects = new HashMap<RectF, Integer>();

		OpenPuzzle(reload);
	}

	/**
	 * Loads the puzzle from the DB or creates a new one
	 *
	 * @param reload (true/false)
	 */
	private void OpenPuzzle(boolean reload) {
		// The puzzle ID comes from the app's current item; both the stored puzzle and the XML are
		// looked up by it.
		int currentPuzzleID = App.getCurrentItemId(); // SELECT PUZZLE

		Puzzle puzzle = App.LoadPuzzle(currentPuzzleID);

		int hintsUsed = 0, notesUsed = 0;
		// Undo history is discarded on every open, including a reload that keeps hint and note
		// counters.
		undoList = new ArrayList<UndoStepData>();

		// A stored puzzle is resumed as is, without animation; a reload or a puzzle never stored
		// is rebuilt from XML below.
		if (puzzle != null && !reload) {
			startUpAnimRunning = false; // Stop animation
			this.tectonic = (Tectonic)puzzle;

			//Check if colors are based on new color IDs otherwise parse again
			if (!getColorList().contains(this.tectonic.regions.get(0).regionColor)) {
				reParseColors(currentPuzzleID);
			}

			//Get Difficulty Level if unknown
			if (this.tectonic.level == null || this.tectonic.level.equalsIgnoreCase("0")) {
				reParseLevel(currentPuzzleID);
			}

			hintsUsed = puzzle.getHintsUsedCount();
			notesUsed = puzzle.getNotesUsedCount();

			this.tectonic.init();
			// A resumed puzzle has no startup animation, so its timer starts here from the stored
			// play time; new puzzles start it at the end of startUpAnimLoop instead. Neither
			// starts it while the player tutorial is shown.
			if (App.context() instanceof PlayerActivity && !TectonicSettings.showPlayerTutorial) {
				PlayerActivity playerActivity = (PlayerActivity)App.context();
				playerActivity.headerView.startTimer(playerActivity.puzzlePlayerView.getTimePlayed());
			}
		} else {
			// A reload rebuilds the grid from XML but carries over the hint and note counters of
			// the stored puzzle; a brand new puzzle starts at zero and plays the start sound.
			if (!reload) {
				playNewPuzzleSound();
			} else if (puzzle != null) {
				hintsUsed = puzzle.getHintsUsedCount();
				notesUsed = puzzle.getNotesUsedCount();
			}
			this.tectonic = new Tectonic();
			LoadFromXml(currentPuzzleID);

			initiateStartupAnimation();

		}

		// Applied after either branch, so a resumed puzzle gets back its own counts and a reload
		// keeps the old ones on the rebuilt grid.
		tectonic.setHintsUsedCount(hintsUsed);
		tectonic.setNotesUsedCount(notesUsed);

		if (App.context() instanceof PlayerActivity) {
			((PlayerActivity)App.context()).headerView.setDifficulty(tectonic.level);
		}
	}

	private void LoadFromXml(int puzzleID) {
		// Builds a fresh grid from the puzzle XML: size, type, level and title from the root
		// element, then cell solutions and given flags, then regions with their cells and colours.
		String xml = App.getPuzzleXml(puzzleID);

		tectonic.setId(puzzleID);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		// A parse failure leaves doc null; the puzzle then only gets its id and this method
		// assigns no grid or regions.
		Document doc = null;
		try {
			builder = factory.newDocumentBuilder();
			InputStream stream = new ByteArrayInputStream(xml.getBytes());
			doc = builder.parse(stream);
		} catch(Exception e) {
			//Error in xml;
		}
		if (doc != null) {
			// The puzzle element may be wrapped in a puzzlexml element, in which case its first
			// child is used as the puzzle element.
			Node firstChild = doc.getFirstChild();
			if (firstChild.getNodeName().equalsIgnoreCase("puzzlexml"))
				firstChild = firstChild.getFirstChild();

			// Every attribute read here is required: getNamedItem returns null for a missing one,
			// and a non-numeric width or height makes Integer.parseInt throw.
			int width = Integer.parseInt(firstChild.getAttributes().getNamedItem("width").getNodeValue());
			int height = Integer.parseInt(firstChild.getAttributes().getNamedItem("height").getNodeValue());
			String puzzleType = firstChild.getAttributes().getNamedItem("variation").getNodeValue();
			String variationCode = firstChild.getAttributes().getNamedItem("variationcode").getNodeValue();

			tectonic.puzzleType = puzzleType;
			tectonic.variationCode = variationCode;
			tectonic.level = firstChild.getAttributes().getNamedItem("difficulty").getNodeValue();

			TectonicGrid grid = new TectonicGrid(width, height);
			tectonic.grid = grid;

			// The title text is taken only when the title element has child nodes, so an empty
			// title element leaves the title unchanged.
			if (XmlHelper.getSubNodes("title", firstChild).get(0).hasChildNodes()) {
				tectonic.title = XmlHelper.getSubNodes("title", firstChild).get(0).getFirstChild().getNodeValue();
			}

			for (Node node : XmlHelper.getSubNodes("grid|cells|cell", firstChild)) {
				int x = Integer.parseInt(node.getAttributes().getNamedItem("x").getNodeValue());
				int y = Integer.parseInt(node.getAttributes().getNamedItem("y").getNodeValue());
				// giveaway 1 marks a given cell; every cell, given or not, stores its solution in
				// value, which CheckSolved compares against filledValue.
				int givenAway = Integer.parseInt(node.getAttributes().getNamedItem("giveaway").getNodeValue());
				String content = node.getAttributes().getNamedItem("content").getNodeValue();

				TectonicCell cell = grid.cellAt(x, y);

				cell.value = content;
				if (givenAway == 1) {
					cell.value = content;
				}
				cell.isFixed = (givenAway == 1);

			}

			ArrayList<Integer> colorList = getColorList();

			// Regions receive sequential IDs in document order starting at 0; DrawCellBorder
			// compares these IDs and reParseColors matches regions by them.
			ArrayList<Node> regions = XmlHelper.getSubNodes("grid|regions|region", firstChild);

			int i = 0;
			tectonic.regions = new ArrayList<TectonicRegion>();
			for (Node node : regions) {
				TectonicRegion region = new TectonicRegion();
				region.regionID = i;

				region.hasBorder = Integer.parseInt(node.getAttributes().getNamedItem("border").getNodeValue()) == 1;

				//Check if there is a color id.
				if (node.getAttributes().getNamedItem("colorid") != null) {
					// colorid is 1-based and wraps over the four palette colours: colorid 6 gives
					// (6 - 1) % 4 = 1, the second colour. A colorid of 0 gives -1 and the list
					// lookup throws.
					region.regionColor = colorList.get((Integer.parseInt(node.getAttributes().getNamedItem("colorid").getNodeValue()) - 1) % 4);
				}

				ArrayList<Node> cells = XmlHelper.getSubNodes("cells|cell", node);

				int j = 0;
				region.regionCells = new ArrayList<TectonicCell>();
				for (Node cellNode : cells) {
					int x = Integer.parseInt(cellNode.getAttributes().getNamedItem("x").getNodeValue());
					int y = Integer.parseInt(cellNode.getAttributes().getNamedItem("y").getNodeValue());
					// Each listed cell is linked back to its region, which drawing uses for
					// colour, borders and animation progress.
					TectonicCell cell = tectonic.grid.cellAt(x, y);
					cell.cellRegion = region;
					region.regionCells.add(j, cell);
					j++;
				}

				tectonic.regions.add(i, region);
				i++;
			}
		}
	}

	/**
	 * Builds a new list on each call; its order matters because colorid values index into it and
	 * OpenPuzzle checks membership in it.
	 */
	private ArrayList<Integer> getColorList() {
		ArrayList<Integer> colorList = new ArrayList<>();
		colorList.add(Integer.valueOf(Color.parseColor("#d8edba")));
		colorList.add(Integer.valueOf(Color.parseColor("#fbddb2")));
		colorList.add(Integer.valueOf(Color.parseColor("#b3d4f7")));
		colorList.add(Integer.valueOf(Color.parseColor("#edb2c0")));
		return colorList;
	}

	/**
	 * Reads the XML again but only overwrites region colours, leaving cells and entered values
	 * intact; the n-th region element updates the region whose regionID is n.
	 */
	private void reParseColors(int puzzleID) {
		String xml = App.getPuzzleXml(puzzleID);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document doc = null;
		try {
			builder = factory.newDocumentBuilder();
			InputStream stream = new ByteArrayInputStream(xml.getBytes());
			doc = builder.parse(stream);
		} catch (Exception e) {
			//Error in xml;
		}

		if (doc != null) {
			Node firstChild = doc.getFirstChild();
			if (firstChild.getNodeName().equalsIgnoreCase("puzzlexml"))
				firstChild = firstChild.getFirstChild();

			ArrayList<Integer> colorList = getColorList();

			ArrayList<Node> regions = XmlHelper.getSubNodes("grid|regions|region", firstChild);

			int i = 0;
			for (Node node : regions) {
				for (TectonicRegion region : tectonic.regions) {
					if (region.regionID == i) {
						if (node.getAttributes().getNamedItem("colorid") != null) {
							region.regionColor = colorList.get((Integer.parseInt(node.getAttributes().getNamedItem("colorid").getNodeValue()) - 1) % 4);
						}
					}
				}
				i++;
			}
		}
	}

	/**
	 * Reads only the difficulty attribute from the XML into the level; on a parse failure the
	 * level is left as it was.
	 */
	private void reParseLevel(int puzzleID) {
		String xml = App.getPuzzleXml(puzzleID);

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder;
		Document doc = null;
		try {
			builder = factory.newDocumentBuilder();
			InputStream stream = new ByteArrayInputStream(xml.getBytes());
			doc = builder.parse(stream);
		} catch (Exception e) {
			//Error in xml;
		}

		if (doc != null) {
			Node firstChild = doc.getFirstChild();
			if (firstChild.getNodeName().equalsIgnoreCase("puzzlexml")) {
				firstChild = firstChild.getFirstChild();
			}

			this.tectonic.level = firstChild.getAttributes().getNamedItem("difficulty").getNodeValue();
		}
	}

	/**
	 * Stores the puzzle state, then records progress as the filled percentage together with the
	 * solved flag last set by CheckSolved.
	 */
	public void savePuzzle() {
		App.SavePuzzle(this.tectonic);

		int filledPercentage = this.tectonic.GetFilledPercentage();

		App.saveProgress(this.tectonic, filledPercentage, solved);
	}

	public Tectonic getTectonic() {
		return this.tectonic;
	}

	public void setTimePlayed(long timePlayed) {
		this.tectonic.setTimePlayed(timePlayed);
	}

	public long getTimePlayed() {
		return this.tectonic.getTimePlayed();
	}

	/**
	 * Undo function
	 */
	public void undoButtonPressed() {
		// Pops the newest snapshot and restores filledValue and notes for each cell it recorded;
		// cells outside that snapshot keep their current state.
		if (undoList.size()>0) {
			UndoStepData oldStepData = undoList.get(undoList.size() - 1);
			undoList.remove(undoList.size()-1);

			for (UndoCellData oldCellData : oldStepData.stepCells) {
				TectonicCell cell = tectonic.grid.cellAt(oldCellData.cellX, oldCellData.cellY);
				cell.filledValue = oldCellData.filledValue;
				cell.notes = oldCellData.notes;
			}
		}
		// Redraws even when the stack was empty.
		Draw(true);
	}

	public void eraseButtonPressed() {
		// The snapshot is taken before any change so undo can restore the previous values.
		saveUndoStep(); //Save undo
		// Erase works in two stages: if any selected editable cell holds a value, the values of
		// all selected cells are cleared; only when none does are their notes cleared. Given cells
		// whose value is cleared get their solution copied back by DrawCell on the next draw.
		if (tectonic.selectedCells != null && tectonic.selectedCells.size() > 0) {
			Boolean foundFilledValue = false;
			for (TectonicCell cell : tectonic.selectedCells) {
				if (cell.filledValue != null && !cell.isFixed) {
					foundFilledValue = true;
				}
			}

			if (foundFilledValue) {
				for (TectonicCell cell:tectonic.selectedCells) {
					cell.filledValue = null;
				}
			} else {
				//Clear notes
				for (TectonicCell cell:tectonic.selectedCells) {
					cell.notes = new ArrayList<>();
				}
			}
		}
	}

	@Override
	public void solveCell() {
		// Hint: each selected cell is filled with its solution and counts one hint. FillCell skips
		// its own solved check so the board is checked once after the loop.
		saveUndoStep();

		ArrayList<Integer> givenAnswersFilled = new ArrayList<Integer>();

		if (tectonic.selectedCells!=null) {
			for (TectonicCell cell:tectonic.selectedCells) {

				FillCell(cell, cell.value, false);

				tectonic.addHintsUsed(1);
				tectonic.setHasUsedHints(true);

				int filledValue = Integer.parseInt(cell.value);

				if (!givenAnswersFilled.contains(filledValue)) {
					givenAnswersFilled.add(givenAnswersFilled.size(), filledValue);
				}
			}
			CheckSolved();
		}
	}

	/**
	 * Pushes one snapshot of the current selection; each call is one undo press, and with an empty
	 * selection the step restores nothing.
	 */
	public void saveUndoStep() {
		/* Save undo stap */
		UndoStepData newStepData = new UndoStepData(tectonic.selectedCells);
		undoList.add(newStepData);
	}

	//endregion

	public void Start() {
		// Draws first so layout fields exist, then installs the listener that handles every touch
		// on the panel.
		Draw(true);
		this.panel.invalidate();
		this.panel.setOnTouchListener(new View.OnTouchListener() {
			/**
			 * Afhandelen van touch event
			 */
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				float touchX = motionEvent.getX();
				float touchY = motionEvent.getY();
				TectonicCell cell;

				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					// Touch-down priority: an editable cell first, then the horizontal bands
					// tested from the bottom up (footer, note row, number row). The thresholds
					// satisfy footerStartY > notepadBtnY > numpadBtnY, so testing the largest
					// first selects a single band; a touch on a given cell above the number row
					// does nothing.
					cell = getCellByPoint(touchX, touchY);

					if (cell != null && !cell.isFixed) {
						//Cell is not a given, cell input
						TouchDownCell(cell);
					} else if (touchY > footerStartY) {
						//Footer touched
						TouchDownFooterPanel(touchX);
					}
					else if (touchY > notepadBtnY) {
						//note buttons touched
						TouchDownNotepad(touchX);
					} else if (touchY > numpadBtnY) {
						//num buttons touched
						TouchDownNumpad(touchX);
					}

					// Key highlights are synced to the new selection before the forced redraw.
					setNumpad();
					Draw(true);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
					cell = getCellByPoint(touchX, touchY);

					if (cell != null && !cell.isFixed) {
						//Cell is not a given, do whatever
						touchMoveCell(cell);
					}

					//Check if magnifying loupe needs updated value
					if (drawNumpad) {
						int newSelectedNum = -1;
						// If loupe rectangles overlap, the last match in map iteration order wins.
						for (RectF rect : numRects.keySet()) {
							if (rect.contains(touchX, touchY)) {
								newSelectedNum = numRects.get(rect);
							}
						}

						if (newSelectedNum != selectedNum) {
							selectedNum = newSelectedNum;
						}
					}

					// Not forced, so a move that arrives during a draw is dropped rather than
					// queued.
					Draw(false);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					cell = getCellByPoint(touchX, touchY);

					// In the non-default mode the release on an editable cell applies the armed
					// number or note.
					if (!TectonicSettings.useDefaultInput) {
						//Cell is not a given, do whatever
						if (cell != null && !cell.isFixed) {
							touchUpCell(cell);
						}
					} else {
						// Default mode commits the loupe number to the first selected cell;
						// selectedNum 10 clears it. The value is written directly, without
						// FillCell, so no correction flag or solved check happens here.
						if (drawNumpad && selectedNum > 0) {
							// Relies on TouchDownCell having put the touched cell into
							// selectedCells.
							TectonicCell selectedCell = tectonic.selectedCells.get(0);
							if (selectedNum == 10) {
								selectedCell.filledValue = null;
							} else {
								selectedCell.filledValue = "" + selectedNum;
							}
						}

						selectedNum = -1;
						drawNumpad = false;
					}
					Draw(false);
				}

				return true;
			}

			// Default input mode only: the touched cell replaces the whole selection and the loupe
			// is shown. The selection is left alone when selectedCells is null.
			private void TouchDownCell(TectonicCell cell) {
				// onTouch event on a cell
				if (TectonicSettings.useDefaultInput) {
					// Loupe must be displayed
					drawNumpad = true;

					if (tectonic.selectedCells != null) {
						// Clear all selected cells
						for (TectonicCell selectedCell : tectonic.selectedCells) {
							selectedCell.isSelected = false;
						}

						cell.isSelected = true;

						tectonic.selectedCells.clear();
						tectonic.selectedCells.add(cell);
					}
				}
			}

			// Non-default mode: the single selection follows the finger. Default mode: dragging
			// onto a cell not yet selected adds it, building a multi-selection, and hides the
			// loupe with its number reset.
			private void touchMoveCell(TectonicCell cell) {
				// onTouchMove event on a cell, not draggable
				if (!TectonicSettings.useDefaultInput) {
					// Clear all selected cells
					if (tectonic.selectedCells != null) {
						for (TectonicCell selectedCell : tectonic.selectedCells) {
							selectedCell.isSelected = false;
						}
					}

					cell.isSelected = true;

					tectonic.selectedCells.clear();
					tectonic.selectedCells.add(cell);
				} else {
					//Loupe
					drawNumpad = true;

					if (tectonic.selectedCells != null && !tectonic.isCellSelected(cell)) {
						cell.isSelected = true;
						tectonic.addCellToSelection(cell);
						selectedNum = -1;
						drawNumpad = false;
					}
				}
			}

			// The released cell becomes the only selection; when a number is armed it toggles: the
			// same number clears the cell, any other is filled with a solved check.
			private void touchUpCell(TectonicCell cell) {
				// onTouchUp event on a cell
				if (tectonic.selectedCells.size() > 0) {
					// if touchDown events are called, the selectedCell section is already completed.
					saveUndoStep(); //Save undo

					// Clear all selected cells
					for (TectonicCell selectedCell : tectonic.selectedCells) {
						selectedCell.isSelected = false;
					}
					tectonic.selectedCells.clear();
				}
				tectonic.selectedCells.add(cell);
				cell.isSelected = true;

				if (selectedInput != -1) {
					// There is a selected inputkey
					saveUndoStep(); //Save undo stap
					if (cell.filledValue != null){
						// With 3 armed, a cell showing "3" is cleared and a cell showing "2"
						// becomes "3".
						if (Integer.parseInt(cell.filledValue) == selectedInput) {
							cell.filledValue = null;
						} else FillCell(cell, Integer.toString(selectedInput), true);
					} else FillCell(cell, Integer.toString(selectedInput), true);
				} else if(selectedNote != -1){
					saveUndoStep(); //Save undo stap

					// toggleNote returning true is counted as one note used.
					if(cell.toggleNote(Integer.toString(selectedNote))){
						tectonic.addNotesUsed(1);
					}
				}
			}

			private void TouchDownFooterPanel(float touchX) {
				// The footer is split into four equal sections: on a 1080-wide screen each is 270,
				// so x = 400 falls in the second section, reset.
				float sectionSize = screenWidth/4f;

				// Touches within functionBtnXBuffer of either screen edge are ignored; with a
				// 1080x1920 canvas that margin is 87 pixels.
				if (touchX >= functionBtnXBuffer && touchX <= (screenWidth-functionBtnXBuffer)) {
					//Do button actions
					playButtonSound();
					if (touchX < sectionSize) {
						undoButtonPressed();
					} else if (touchX < sectionSize*2) {
						((PlayerActivity)App.context()).headerView.showConfirmResetDialog();
					} else if (touchX < sectionSize*3) {
						listener.HintButtonClicked();
					} else {
						eraseButtonPressed();
					}
				}
			}

			private void TouchDownNotepad(float x) {
				// Column = floor(x / (button width + gap)); column 0 is the notes icon and does
				// nothing, column i maps to note key i - 1. With a 1080-wide screen the stride is
				// 170 + 12 = 182, so x = 400 gives column 2, note key index 1.
				int touchedIndex = (int)Math.floor( x / (notepadBtnWidth+inputBuffer));
				if (touchedIndex > 0) {
					if (TectonicSettings.useDefaultInput) {
						NumpadKey key = tectonic.numpad.getNoteKeys().get(touchedIndex - 1);
						int note = Integer.parseInt(key.value);

						if (touchedIndex > 0 && tectonic.selectedCells != null) {
							tectonic.setHasUsedNotes(true);
							saveUndoStep(); //Save undo

							// The key is highlighted if any selected cell lacks the note, but each
							// cell is then toggled on its own, so cells that already held it lose
							// it while the others gain it.
							boolean needToAdd = false;
							for (TectonicCell cell : tectonic.selectedCells) {
								if (!cell.notes.contains(note)) {
									needToAdd = true;
								}
							}

							key.isSelected = needToAdd;
							for (TectonicCell cell : tectonic.selectedCells) {
								if (cell.toggleNote(key.value)) {
									tectonic.addNotesUsed(1);
								}
							}
						}
					} else {
						// Clear all selected cells
						for (TectonicCell cell : tectonic.selectedCells) {
							cell.isSelected = false;
						}

						tectonic.selectedCells = new ArrayList<TectonicCell>();

						//Set selected note
						selectedInput = -1;
						selectedNote = touchedIndex;
					}
				}
			}

			private void TouchDownNumpad(float x) {
				// Column indexes the keys directly, with no icon slot: on a 1080-wide screen the
				// stride is 206.4 + 12 = 218.4, so x = 400 selects key 1.
				int touchedIndex = (int)Math.floor( x / (numpadBtnWidth+inputBuffer));
				NumpadKey key = tectonic.numpad.getKeys().get(touchedIndex);
				saveUndoStep(); //Save undo stap
				int filledValue = Integer.parseInt(key.value);

				if (TectonicSettings.useDefaultInput) {
					// Acts only when exactly one cell is selected: tapping the number already in
					// it clears it and flags a correction; any other number goes through FillCell
					// with a solved check.
					if (tectonic.selectedCells != null && tectonic.selectedCells.size() == 1) {
						boolean needToClear = false;
						for (TectonicCell cell : tectonic.selectedCells) {
							if (cell.filledValue != null && Integer.parseInt(cell.filledValue) == filledValue) {
								needToClear = true;
							}
						}

						key.isSelected = needToClear;

						for (TectonicCell cell : tectonic.selectedCells) {
							if (needToClear) {
								Integer.parseInt(cell.filledValue);
								cell.filledValue = null;
								tectonic.setHasUsedCorrections(true);
							} else {
								FillCell(cell, key.value, true);
							}
						}
					}
				} else {
					// Clear all selected cells
					for (TectonicCell cell : tectonic.selectedCells) {
						cell.isSelected = false;
					}

					tectonic.selectedCells = new ArrayList<TectonicCell>();

					//Set selected input
					selectedNote = -1;
					// Stores the key's parsed value; DrawInputButtons highlights key index i when
					// i + 1 equals it, so the highlight matches only keys whose value is their
					// position plus one.
					selectedInput = filledValue;
				}
			}
		});
	}

	/**
	 * Syncs key highlights to the selection: with no selection all number keys are cleared; with
	 * several cells each loop overwrites the flags, so the last selected cell decides them.
	 */
	private void setNumpad(){
		if (tectonic.selectedCells!=null) {
			if(tectonic.selectedCells.size() == 0){
				for (NumpadKey key:keyRects.values()) {
					key.isSelected=false;
				}
			}
			for(TectonicCell cell : tectonic.selectedCells){
				for (NumpadKey key:noteKeyRects.values()) {
					key.isSelected=cell.notes.contains(Integer.parseInt(key.value));
				}
			}
			for(TectonicCell cell : tectonic.selectedCells) {
				for (NumpadKey key:keyRects.values()) {
					key.isSelected=(cell.filledValue!=null && cell.filledValue.equalsIgnoreCase(key.value));
				}
			}
		}
	}

	/**
	 * Get the touched cell within the puzzle
	 *
	 * @param x the x coordinate of the touch
	 * @param y the y coordinate of the touch
	 * @return the cell
	 */
	private TectonicCell getCellByPoint(float x, float y) {
		// cellSize stays 0 until DrawPuzzle has run, so touches before the first draw find no
		// cell.
		if (gridRect != null && cellSize != 0) {
			// Math.floor rather than a cast keeps points just left of or above the grid negative:
			// an offset of -0.5 cells gives -1 and is rejected, where a cast would give 0. With
			// left 27 and cellSize 100, x = 260 gives column 2.
			int i = (int) Math.floor((x - gridRect.left) / cellSize);
			int j = (int) Math.floor((y - gridRect.top) / cellSize);
			if ((i >= 0 && i < tectonic.grid.width) && (j >= 0 && j < tectonic.grid.height)) {
				return tectonic.grid.cellAt(i, j);
			}
		}
		return null;
	}

	/**
	 * Does nothing while the startup animation runs. Replacing a different non-empty value flags a
	 * correction; checkSolved false lets callers check the board once after several fills.
	 */
	private void FillCell(TectonicCell cell, String value, boolean checkSolved) {
		if (!startUpAnimRunning) {
			if (cell.filledValue!=null && !cell.filledValue.equals("") && !cell.filledValue.equals(value)){
				tectonic.setHasUsedCorrections(true);
			}

			cell.filledValue = value;
			setNumpad();

			Draw(true);

			if (checkSolved) {
				CheckSolved();
			}
		}
	}

	/**
	 * Scans every cell: any empty cell makes the board unfilled and incorrect, any mismatch makes
	 * it incorrect. Given cells only count as filled once a draw has copied their solution into
	 * filledValue.
	 */
	private void CheckSolved() {
		// Check if cells are all filled
		boolean allFilled = true;

		// Check if cells are filled correctly
		boolean allCorrect = true;
		TectonicGrid grid = tectonic.grid;
		for (int j = 0; j < grid.height; j++) {
			for (int i = 0; i < grid.width; i++) {
				TectonicCell cell = grid.cellAt(i, j);

				if (cell.filledValue == null || !cell.filledValue.equals(cell.value)) {
					if (cell.filledValue == null) {
						allFilled = false;
						allCorrect = false;
					} else {
						allCorrect = false;
					}
				}
			}
		}
		// solved is refreshed on every check, so a later wrong entry sets it back to false.
		this.solved = allCorrect;

		//If all cells are filled and not all are correct call filledButWrongDialog.
		if (allFilled && !allCorrect) {
			if (App.context() instanceof PlayerActivity) {
				((PlayerActivity)App.context()).showFilledButWrongDialog();
			}
		} else if (allCorrect) {
			playPuzzleCompleteSound();
			listener.PuzzleFinished();
			if (App.context() instanceof PlayerActivity) {
				((PlayerActivity)App.context()).puzzleCompleted(tectonic);
			}
		}
	}

	//region Implementation of IIncorrectValuesDialogTarget
	@Override
	public void solvePuzzle() {
		// Fills every empty or wrong cell with its solution, counting one hint per changed cell,
		// then flags hints and corrections and checks, which now finds the board correct.
		TectonicGrid grid = tectonic.grid;
		for (int j = 0; j < grid.height; j++) {
			for (int i = 0; i < grid.width; i++) {
				TectonicCell cell = grid.cellAt(i, j);

				if (cell.filledValue == null || !cell.filledValue.equals(cell.value)) {
					cell.filledValue = cell.value;
					tectonic.addHintsUsed(1);
				}
			}
		}
		tectonic.setHasUsedHints(true);
		tectonic.setHasUsedCorrections(true);

		Draw(true);
		CheckSolved();
	}

	@Override
	public void clearIncorrectFields() {
		// Empties only wrong cells; empty and correct cells stay as they are, and the flags are
		// set only if something was cleared.
		TectonicGrid grid = tectonic.grid;

		for (int j = 0; j < grid.height; j++) {
			for (int i = 0; i < grid.width; i++) {
				TectonicCell cell = grid.cellAt(i, j);

				if (cell.filledValue != null && !cell.filledValue.equals(cell.value)) {
					cell.filledValue = null;
					tectonic.setHasUsedCorrections(true);
					tectonic.setHasUsedHints(true);
				}
			}
		}

		Draw(true);
	}

	@Override
	public void ShowIncorrectFields() {
		// Replaces the selection with every wrong cell so they are drawn highlighted, blue when
		// more than one.
		if (tectonic.selectedCells != null) {
			// Clear all selected cells
			for (TectonicCell selectedCell : tectonic.selectedCells) {
				selectedCell.isSelected = false;
			}
		}
		// Called even when selectedCells was null at the check above.
		tectonic.selectedCells.clear();

		TectonicGrid grid = tectonic.grid;
		for (int j = 0; j < grid.height; j++) {
			for (int i = 0; i < grid.width; i++) {
				TectonicCell cell = grid.cellAt(i, j);
				if (cell.filledValue != null && !cell.filledValue.equals(cell.value)) {
					tectonic.setHasUsedCorrections(true);
					tectonic.setHasUsedHints(true);
					cell.isSelected = true;
					tectonic.selectedCells.add(cell);
				}
			}
		}

		Draw(true);
	}
	//endregion

	//region Sounds
	private void playNewPuzzleSound() {
		App.playSound(R.raw.start_new_puzzle);
	}

	private void playButtonSound() {
		App.playSound(R.raw.button);
	}

	private void playPuzzleCompleteSound() {
		App.playSound(R.raw.solved_puzzle);
	}
	//endregion

	private void initiateStartupAnimation() {
		// 42 frames at the 17 ms tick last roughly 0.7 seconds.
		startUpAnimRunning = true;
		currentStartUpAnimFrame = 0;
		totalAnimationFrames = 42;

		//Parallel with overlap
		regionAnimDuration = Math.round(totalAnimationFrames / (float)tectonic.regions.size());
		startupAnimScaleDelta =  1 / (float)regionAnimDuration;

		for (int i = 0; i < tectonic.regions.size(); i++) {
			tectonic.regions.get(i).startupAnimationStartDelay = regionAnimDuration * i;
		}

		// Schedules the first tick; the runnable then reposts itself.
		handler.postDelayed(runnable, callDelay);
	}

	/**
	 * Drives the startup animation until it has finished.
	 */
	private final Runnable runnable = new Runnable(){
		// The next tick is posted before the frame runs, so the frame that clears
		// startUpAnimRunning still leaves one post, which then does nothing.
		public void run()
		{
			if (startUpAnimRunning) {
				handler.postDelayed(this, callDelay);
				startUpAnimLoop();
			}
		}
	};

	private void startUpAnimLoop() {
		// Frame counter advances first, so a region with delay 0 starts on frame 1.
		currentStartUpAnimFrame++;
		Boolean animFinished = false;
		for (int i = 0; i < tectonic.regions.size(); i++) {
			TectonicRegion region = tectonic.regions.get(i);

			if (currentStartUpAnimFrame >= region.startupAnimationStartDelay) {
				//Progress animation is running
				if (region.startupAnimationScaleProgress < 1f) {
					region.startupAnimationScaleProgress += startupAnimScaleDelta;

					// Progress is clamped to 1, and the rock sound plays on the frame that
					// reaches or passes it.
					if (region.startupAnimationScaleProgress >= 1) {
						region.startupAnimationScaleProgress = 1f;
						App.playSound(R.raw.rock);
					}
				}
			}
		}

		// The animation ends after the fixed frame count whatever each region's progress is, and
		// DrawPuzzle switches to normal cells.
		if (currentStartUpAnimFrame >= totalAnimationFrames) {
			startUpAnimRunning = false;
			animFinished = true;

			// Start player timer
			if (!TectonicSettings.showPlayerTutorial) {
				if (App.context() instanceof PlayerActivity) {
					triggerTimerStart();
				}
			}
		}

		// Intermediate frames skip the redraw while a draw is still running; the final frame
		// always forces one so the normal board appears.
		if (drawComplete || animFinished) {
			Draw(true);
		}
	}

	/**
	 * Casts the context to PlayerActivity without checking; callers are expected to have checked
	 * the type.
	 */
	public void triggerTimerStart() {
		PlayerActivity playerActivity = (PlayerActivity)App.context();
		playerActivity.headerView.startTimer(playerActivity.puzzlePlayerView.getTimePlayed());
	}

	//region Draw Stuff
	@Override
	public void OnDraw(Canvas canvas) {
		// Every layout measure is recomputed from the canvas on each draw. For 1080x1920: edge
		// buffer 27, gap 12, number buttons 206.4x135, note buttons 170x108, footer 135 high
		// starting at y 1785, note row at 1650, number row at 1503.
		drawComplete = false;
		if (paint == null) paint = new Paint();
		if (unit == 0) unit = (float)canvas.getWidth() * 0.01f;

		paint.setAntiAlias(false);

		screenWidth = canvas.getWidth();
		screenHeight = canvas.getHeight();

		minimumEdgeBuffer = screenWidth * 0.025f;
		inputBuffer = Math.round(screenWidth * 0.0111f);

		numpadBtnWidth = (screenWidth - (inputBuffer * 4)) / 5;
		numpadBtnHeight = Math.round(screenWidth * 0.125f);

		notepadBtnWidth = (screenWidth - (inputBuffer * 5)) / 6;
		notepadBtnHeight = numpadBtnHeight * 0.8f;

		footerRowHeight = Math.round(screenWidth * 0.125f);

		footerStartY = screenHeight - footerRowHeight;
		notepadBtnY = screenHeight - footerRowHeight - minimumEdgeBuffer - notepadBtnHeight;
		numpadBtnY = notepadBtnY - numpadBtnHeight - inputBuffer;
		
		// Draw footer
		DrawFooterPanel(canvas);

		// Draw selectable numbers
		DrawNoteButtons(canvas);
		DrawInputButtons(canvas);

		// Draw puzzle
		DrawPuzzle(canvas);

		drawComplete = true;
	}

	/**
	 * Posts to the UI thread; a non-forced request is dropped while a draw is still running.
	 * Registers this controller as the panel's draw listener before invalidating.
	 */
	public void Draw(final boolean forced) {
		App.context().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (drawComplete || forced) {
					panel.setDrawListener(TectonicController.this);
					panel.invalidate();
				}
			}
		});
	}

	/**
	 * Stores the button size, vertical position, quarter width and side margin in fields shared by
	 * the four icon draws and TouchDownFooterPanel.
	 */
	private void DrawFooterPanel(Canvas canvas) {
		//Button size
		functionBtnSize = Math.round(footerRowHeight * 0.7f);

		int functionBtnYBuffer = (footerRowHeight - functionBtnSize)/2;
		functionBtnY = screenHeight-footerRowHeight+functionBtnYBuffer;

		// Integer division happens before Math.round, so the block width is already truncated:
		// 1080 gives 270 and a side margin of (270 - 95) / 2 = 87.
		functionBtnBlock = Math.round(screenWidth/4);
		functionBtnXBuffer = (functionBtnBlock - functionBtnSize)/2;

		RectF rect = new RectF(0, footerStartY, screenWidth, footerStartY+footerRowHeight);

		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(new RectF(rect.left, rect.top, rect.right, rect.bottom), paint);
		DrawUndoButton(canvas);
		DrawResetButton(canvas);
		DrawHintButton(canvas);
		DrawEraseButton(canvas);
	}

	@Override
	public int getFooterPanelHeight() {
		return footerRowHeight;
	}

	private void DrawUndoButton(Canvas canvas) {
		Drawable image = App.context().getResources().getDrawable(R.drawable.icon_undo);
		// Icon n sits at n block widths plus the side margin, centred in its quarter of the
		// footer.
		image.setBounds(functionBtnXBuffer, functionBtnY, functionBtnXBuffer+functionBtnSize, functionBtnY+functionBtnSize);
		image.draw(canvas);
	}

	private void DrawResetButton(Canvas canvas) {
		Drawable image = App.context().getResources().getDrawable(R.drawable.icon_reset);
		image.setBounds((functionBtnXBuffer+functionBtnBlock), functionBtnY, (functionBtnXBuffer+functionBtnBlock)+functionBtnSize, functionBtnY+functionBtnSize);
		image.draw(canvas);
	}

	private void DrawHintButton(Canvas canvas) {
		Drawable image = App.context().getResources().getDrawable(R.drawable.icon_hint);
		image.setBounds((functionBtnXBuffer+(functionBtnBlock*2)), functionBtnY, (functionBtnXBuffer+(functionBtnBlock*2))+functionBtnSize, functionBtnY+functionBtnSize);
		image.draw(canvas);
	}

	private void DrawEraseButton(Canvas canvas) {
		Drawable image = App.context().getResources().getDrawable(R.drawable.icon_erase);
		image.setBounds((functionBtnXBuffer+(functionBtnBlock*3)), functionBtnY, (functionBtnXBuffer+(functionBtnBlock*3))+functionBtnSize, functionBtnY+functionBtnSize);
		image.draw(canvas);
	}

	private void DrawNoteButtons(Canvas canvas) {
		Numpad np = tectonic.numpad;

		// Loops over one more slot than there are note keys: slot 0 is a transparent box holding
		// the notes icon, slots 1 and up are keys i - 1, matching TouchDownNotepad's columns.
		for(int i=0; i < np.getNoteKeys().size()+1; i++) {
			if(i>0) {
				int note = Integer.parseInt(np.getNoteKeys().get(i-1).value);
				boolean isSelected = false;
				for(int j=0;j<tectonic.selectedCells.size();j++) {
					if (tectonic.selectedCells.get(j).notes.contains(note))
						isSelected = true;
				}

				// Non-default mode highlights the armed note column; default mode highlights a
				// note that any selected cell holds.
				if (!TectonicSettings.useDefaultInput) {
					if (selectedNote == i) {
						paint.setColor(COLOR_BLUE_LIGHT);
					} else {
						paint.setColor(COLOR_BLUE);
					}
				} else {
					if (isSelected) {
						paint.setColor(COLOR_BLUE_LIGHT);
					} else {
						paint.setColor(COLOR_BLUE);
					}
				}
			} else {
				paint.setColor(Color.TRANSPARENT);
			}

			float x = (i*(notepadBtnWidth + inputBuffer));

			RectF rect = new RectF(x, notepadBtnY, x+notepadBtnWidth, notepadBtnY+notepadBtnHeight);
			canvas.drawRect(rect, paint);

			if(i>0) {
				NumpadKey key = np.getNoteKeys().get(i-1);

				float textSize = notepadBtnHeight*0.7f;

				paint.setTypeface(CaltavexResourceManager.getBoldItalicFont());
				paint.setTextSize(textSize);
				paint.setAntiAlias(true);
				paint.setTextAlign(Paint.Align.CENTER);

				paint.setColor(Color.WHITE);
				// The baseline at 71.57% of the button height places the number within the button.
				canvas.drawText(key.value, (x + notepadBtnWidth*0.5f), notepadBtnY+(notepadBtnHeight*0.7157f), paint);
			} else {
				{ //Add Note Button
					// The icon is a square 70% of the button height, centred horizontally: height
					// 108 and width 170 give a 75.6 square with 47.2 side and 16.2 top padding.
					float paddingTopBottom = (notepadBtnHeight * 0.15f);
					float paddingX = (notepadBtnWidth - (0.7f * notepadBtnHeight))/2f;

					int left = Math.round(paddingX);
					int top = Math.round(notepadBtnY+paddingTopBottom);
					int right = Math.round(notepadBtnWidth-paddingX);
					int bottom = Math.round(notepadBtnY+notepadBtnHeight-paddingTopBottom);

					Drawable image = App.context().getResources().getDrawable(R.drawable.button_notes);
					if (image != null) {
						image.setBounds(left, top, right, bottom);
						image.draw(canvas);
					}
				}
			}
		}
	}

	private void DrawInputButtons(Canvas canvas) {
		Numpad np = tectonic.numpad;

		// Colour priority differs by mode: non-default lets the armed key win over disabled;
		// default lets disabled win over a key matching a selected cell's value.
		for(int i=0; i < np.getKeys().size(); i++) {
			NumpadKey key = np.getKeys().get(i);
			String keyValue = key.value;
			float x = (i*(numpadBtnWidth + inputBuffer));

			boolean isSelected = false;

			if (tectonic.selectedCells!=null) {
				for(int j=0; j < tectonic.selectedCells.size(); j++) {
					TectonicCell selectedCell = tectonic.selectedCells.get(j);
					if(selectedCell.filledValue!=null && selectedCell.filledValue.equalsIgnoreCase(keyValue)) {
						isSelected = true;
					}
				}
			}

			paint.setStyle(Paint.Style.FILL);
			if (!TectonicSettings.useDefaultInput) {
				if (i + 1 == selectedInput) {
					paint.setColor(COLOR_GREEN);
				} else if(key.isDisabled){
					paint.setColor(COLOR_DARK_GREY);
				} else {
					paint.setColor(Color.WHITE);
				}
			} else {
				if(key.isDisabled){
					paint.setColor(COLOR_DARK_GREY);
				} else if (isSelected) {
					paint.setColor(COLOR_GREEN);
				} else {
					paint.setColor(Color.WHITE);
				}
			}


			RectF rect = new RectF(x, numpadBtnY, x+numpadBtnWidth, numpadBtnY+numpadBtnHeight);
			canvas.drawRect(rect, paint);

			// text
			float textSize = numpadBtnHeight * 0.8f;
			// The text size doubles as the baseline offset, so the baseline lies 80% of the button
			// height below its top.
			float yOffset = textSize;

			paint.setTypeface(CaltavexResourceManager.getBoldFont());
			paint.setTextSize(numpadBtnHeight * 0.8f);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);

			if (!TectonicSettings.useDefaultInput) {
				if (i + 1 == selectedInput) {
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(BLACK_COLOR);
				}
			} else {
				if (isSelected || key.isDisabled) {
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(BLACK_COLOR);
				}
			}
			canvas.drawText(keyValue, (x + numpadBtnWidth*0.5f), numpadBtnY+yOffset, paint);
		}
	}

	private void DrawPuzzle(Canvas canvas) {
		// The grid area runs from one edge buffer at the top to two edge buffers above the number
		// row; on 1080x1920 it is 1026 wide and 1503 - 27 - 54 = 1422 high.
		float hw = (screenWidth - minimumEdgeBuffer - minimumEdgeBuffer);
		float hh = (numpadBtnY - minimumEdgeBuffer - minimumEdgeBuffer*2);

		RectF rect = new RectF(minimumEdgeBuffer, minimumEdgeBuffer, (minimumEdgeBuffer+hw),(minimumEdgeBuffer+hh));
		float rw = rect.width();
		float rh = rect.height();

		TectonicGrid grid = tectonic.grid;

		float sizeW = rw / grid.width;
		float sizeH = rh / grid.height;

		// Cells are square, sized by the tighter dimension: a 5x7 grid gives min(205.2, 203.14) =
		// 203.14, and the grid is centred horizontally at x of about 32.1.
		cellSize = (sizeW < sizeH) ? sizeW : sizeH;

		float pw = cellSize * grid.width;
		float ph = cellSize * grid.height;

		float px = minimumEdgeBuffer + ((rect.width() - pw) / 2f);
		RectF puzzleRect = new RectF(px, minimumEdgeBuffer, px + pw, minimumEdgeBuffer + ph);

		gridRect = puzzleRect;

		paint.setAntiAlias(false);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		// The white backing is skipped during the animation so only regions that have started
		// appear.
		if (!startUpAnimRunning) {
			canvas.drawRect(gridRect, paint);
		}

		float scaleUnit = rect.width() * 0.005f;
		paint.setColor(BLACK_COLOR);
		paint.setStrokeWidth(Math.round(scaleUnit * 0.25f));
		paint.setTextSize(rect.width() * 0.01f);
		paint.setTextAlign(Paint.Align.CENTER);

		// Draw background colors for each cell
		for (int x = 0; x < grid.width; x++){
			for (int y = 0; y < grid.height; y++) {

                float cellX = puzzleRect.left + (cellSize * (x));
                float cellY = puzzleRect.top + (cellSize * (y));
                RectF cellRect = new RectF(cellX, cellY, cellX + cellSize, cellY + cellSize);

				TectonicCell cell = grid.cellAt(x, y); //get tectonicCell
				if (!startUpAnimRunning) {
					DrawCell(cell, cellRect, canvas, grid.width);
				} else {
					DrawStartupAnimationCell(cell, cellRect, canvas);
				}
			}
		}

		// Draw region borders
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(cellSize * 0.05f);

		for (int x = 0; x < grid.width; x++){
			for (int y = 0; y < grid.height; y++) {

				// draw from cell
				float cellX = puzzleRect.left + (cellSize * (x));
				float cellY = puzzleRect.top + (cellSize * (y));
				RectF cellRect = new RectF(cellX, cellY, cellX + cellSize, cellY + cellSize);

				TectonicCell cell = grid.cellAt(x, y); //get tectonicCell
				// During the animation a cell's borders appear only once its region has fully
				// faded in.
				if (!startUpAnimRunning || cell.cellRegion.startupAnimationScaleProgress == 1) {
					DrawCellBorder(cell, cellRect, canvas);
				}
			}
		}
	}

	private void DrawCell(TectonicCell cell, RectF rect, Canvas canvas, int gridWidth) {
		// Drawing copies the solution into the filledValue of given cells; CheckSolved relies on
		// this to count them as filled.
		if (cell.isFixed && cell.filledValue == null) {
			cell.filledValue = cell.value;
		}

		paint.setAntiAlias(false);
		float textSize = rect.width() * 0.65f;
		float yOffset = rect.height() * 0.22f;

		// Selected cells are blue in a multi-selection; a single selection is blue when it is
		// empty with notes, otherwise green.
		if (cell.isSelected) {
			if (tectonic.selectedCells.size() > 1) {
				paint.setColor(COLOR_BLUE);
			} else {
				if ((cell.filledValue == null) && cell.notes.size() > 0) {
					paint.setColor(COLOR_BLUE);
				} else {
					paint.setColor(COLOR_GREEN);
				}
			}
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(rect, paint);
		} else {
			if (TectonicSettings.showColor) {
				paint.setColor(cell.cellRegion.regionColor);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRect(rect, paint);
			}
		}

		paint.setColor(GREY_COLOR);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, paint);

		if (cell.filledValue != null && cell.filledValue.length() > 0) {
			if(cell.isFixed) {
				paint.setTypeface(CaltavexResourceManager.getBoldFont());

				if (cell.isSelected) {
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(BLACK_COLOR);
				}
			} else {
				paint.setTypeface(CaltavexResourceManager.getBoldFont());

				if (cell.isSelected) {
					paint.setColor(Color.WHITE);
				} else {
					paint.setColor(GREY_COLOR);
				}
			}

			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(textSize);
			canvas.drawText(cell.filledValue, rect.centerX(), rect.centerY() + yOffset, paint);
		} else {
			// Set text
			float multiplier = 0.24f;
			textSize = rect.width() * multiplier;
			float ypos1 = rect.width() * 0.30f;
			float ypos2 = rect.width() * 0.59f;
			float ypos3 = rect.width() * 0.88f;
			if(cell.isSelected){
				paint.setColor(Color.WHITE);
			}else {
				paint.setColor(COLOR_BLUE);
			}
			float xtab1 = rect.width() * 0.22f;
			float xtab2 = rect.width() * 0.50f;
			float xtab3 = rect.width() * 0.78f;

			paint.setTypeface(CaltavexResourceManager.getBoldItalicFont());
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(textSize);
			// Only notes 1 up to the grid width are drawn, in fixed positions like dice pips: 1
			// top-left, 2 top-right, 3 centre, 4 bottom-left, and 5 or higher bottom-right.
			for (int i = 1; i <= gridWidth; i++) {

				if (cell.notes.contains(i)) {
					float y = 0.0f;
					float x = 0.0f;

					switch (i) {
						case 1:x = xtab1; y = ypos1;
							break;
						case 2:x = xtab3; y = ypos1;
							break;
						case 3:x = xtab2; y = ypos2;
							break;
						case 4:x = xtab1; y = ypos3;
							break;
						default:x = xtab3; y = ypos3;
							break;
					}

					canvas.drawText("" + i, rect.left + x, rect.top + y, paint);
				}
			}
		}
	}

	private void DrawStartupAnimationCell(TectonicCell cell, RectF rect, Canvas canvas) {
		if (cell.cellRegion != null) {
			// Cells of regions that have not reached their start delay draw nothing, and no white
			// backing is drawn during the animation.
			if (currentStartUpAnimFrame >= cell.cellRegion.startupAnimationStartDelay) {
				if (cell.isFixed && cell.filledValue == null) {
					cell.filledValue = cell.value;
				}

				// Scale is fixed at 1, so the padding is 0 and the scaled rectangle equals the
				// cell.
				float scale = 1f;

				float scaledCellSize = cellSize * scale;
				paint.setAntiAlias(false);
				float paddingPx = (cellSize - scaledCellSize) / 2f;
				RectF scaledRect = new RectF(rect.left + paddingPx, rect.top + paddingPx, rect.right - paddingPx, rect.bottom - paddingPx);
				float textSize = rect.width() * 0.65f * scale;
				float yOffset = rect.height() * 0.22f * scale;

				paint.setAntiAlias(false);
				if (TectonicSettings.showColor) {
					paint.setColor(cell.cellRegion.regionColor);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawRect(rect, paint);
				} else {
					paint.setColor(Color.WHITE);
				}

				paint.setStyle(Paint.Style.FILL);

				// setAlpha must follow setColor because setColor replaces the alpha channel;
				// progress 0.5 gives round(127.5) = 128.
				int alpha = Math.round(cell.cellRegion.startupAnimationScaleProgress*255);
				paint.setAlpha(alpha);

				canvas.drawRect(scaledRect, paint);

				// Setting the grey colour also restores full opacity for the outline and text.
				paint.setColor(GREY_COLOR);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(scaledRect, paint);

				if(cell.isFixed) {
					paint.setTypeface(CaltavexResourceManager.getBoldFont());
					paint.setColor(BLACK_COLOR);
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.FILL);
					paint.setTextSize(textSize);
					canvas.drawText(cell.filledValue, rect.centerX(), rect.centerY() + yOffset + (paddingPx/2f), paint);
				}
			}
		}
	}

	/**
	 * Draws a side only where the neighbour belongs to a different region; sides on the grid edge
	 * and neighbours without a region get no line. Shared edges are drawn by both cells at the
	 * same spot.
	 */
	private void DrawCellBorder(TectonicCell cell, RectF rect, Canvas canvas) {
		if (cell.cellRegion != null) {
			int regionID = cell.cellRegion.regionID;

			boolean left, top, right, bottom;
			//Check if on left
			TectonicCell testCell;
			if (cell.x > 0) {
				testCell = tectonic.grid.cellAt(cell.x - 1, cell.y);

				if (testCell.cellRegion != null) {
					left = !(testCell.cellRegion.regionID == regionID);
				} else {
					left = false;
				}
			} else {
				left = false;
			}

			//Check if on top
			if (cell.y > 0) {
				testCell = tectonic.grid.cellAt(cell.x, cell.y - 1);

				if (testCell.cellRegion != null) {
					top = !(testCell.cellRegion.regionID == regionID);
				} else {
					top = false;
				}
			} else {
				top = false;
			}


			//Check if on right
			if (cell.x < tectonic.grid.width - 1) {
				testCell = tectonic.grid.cellAt(cell.x + 1, cell.y);

				if (testCell.cellRegion != null) {
					right = !(testCell.cellRegion.regionID == regionID);
				} else {
					right = false;
				}
			} else {
				right = false;
			}

			//Check if on bottom
			if (cell.y < tectonic.grid.height - 1) {
				testCell = tectonic.grid.cellAt(cell.x, cell.y + 1);

				if (testCell.cellRegion != null) {
					bottom = !(testCell.cellRegion.regionID == regionID);
				} else {
					bottom = false;
				}
			} else {
				bottom = false;
			}

			// Lines extend 2.5% of a cell past each end, half the 5% stroke width, so borders meet
			// at corners without gaps: a 200 cell gives a 10 stroke and 5 overlap.
			float overlapDelta = (cellSize * 0.025f);

			if (left) {
				canvas.drawLine(rect.left, rect.top - overlapDelta, rect.left, rect.bottom + overlapDelta, paint);
			}

			if (top) {
				canvas.drawLine(rect.left - overlapDelta, rect.top, rect.right + overlapDelta, rect.top, paint);
			}

			if (right) {
				canvas.drawLine(rect.right, rect.top - overlapDelta, rect.right, rect.bottom + overlapDelta, paint);
			}

			if (bottom) {
				canvas.drawLine(rect.left - overlapDelta, rect.bottom, rect.right + overlapDelta, rect.bottom, paint);
			}
		}
	}

	//endregion
}
