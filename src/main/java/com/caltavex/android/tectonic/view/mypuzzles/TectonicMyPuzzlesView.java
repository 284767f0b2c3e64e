/*
 * Fills the playing and completed lists of the puzzle screen with TectonicMyPuzzleItem rows and
 * returns how many rows each list got. Each method clears itemViews first, so it ends up holding
 * only the list built last. Rows already added to a layout stay there.
 */
package com.caltavex.android.tectonic.view.mypuzzles;

import android.view.View;
import android.widget.FrameLayout;

import com.caltavex.android.apps.App;
import com.caltavex.android.apps.model.PuzzleHeader;
import com.caltavex.android.apps.view.dialog.IConfirmDeleteDialogTarget;
import com.caltavex.android.apps.view.mypuzzles.MyPuzzlesView;

import java.util.List;

public class TectonicMyPuzzlesView extends MyPuzzlesView
{
  public TectonicMyPuzzlesView(FrameLayout.LayoutParams layoutParams, Class playerClass, IConfirmDeleteDialogTarget dialogTarget)
  {
    super(layoutParams, playerClass, dialogTarget);
  }
  
  
  @Override
  protected int addActiveItems()
  {
  	// Active items take ids from 22 upward; finished items take ids from 32 upward.
  	int puzzleId = 21;
    itemViews.clear();
    int count = 0;

    boolean enlarged = true;
    List<PuzzleHeader> puzzlesByRecency = App.getCurrentPuzzlesByRecency();

    for (final PuzzleHeader ph : puzzlesByRecency)
    {
      puzzleId++;
      final TectonicMyPuzzleItem myPuzzleItem = new TectonicMyPuzzleItem(enlarged, false, ph, puzzleId, playerClass);
      itemViews.add(myPuzzleItem);
      playingLayout.addView(myPuzzleItem);
      count++;

      // Only the first puzzle in the list is enlarged and becomes selectedItem. An empty list
      // leaves selectedItem unchanged and returns 0.
      if (enlarged)
      {
        selectedItem = myPuzzleItem;
        enlarged = false;
      }
      
      myPuzzleItem.setOnClickListener(new View.OnClickListener() {
        
        @Override
        public void onClick(View v)
        {
          changeItem(myPuzzleItem);
        }
      });
    }
    return count;
  }
  
  
  @Override
  protected int addFinishedItems()
  {
  	int puzzleId = 31;
    itemViews.clear();
    int count = 0;

    List<PuzzleHeader> puzzlesByRecency = App.getFinishedPuzzlesByRecency();

    for (PuzzleHeader ph : puzzlesByRecency)
    {
      // Archived puzzles are skipped without using up an id or adding to the count.
      if (ph.isArchived())
        continue;
      
      puzzleId++;
      TectonicMyPuzzleItem item = new TectonicMyPuzzleItem(false, true, ph, puzzleId, playerClass); // can't enlarge completed puzzles
      itemViews.add(item);
      completedLayout.addView(item);
      count++;
    }
    return count;
  }
  
}
