package unnamed;

import javax.microedition.lcdui.Graphics;

/**
* This class represents a moving sprite in the battles. 
**/
public final class Creature extends Walker 
{

  public short[] offsets;

  public short[] durations;

  public byte rank;
  public short hitPoints;
  public int damage;
  public byte step;

  private int bobPhase = 0;
  /** Finishing position taken from the battle screen once the path is done; 10 until then **/
  private byte doneCount = 10;

  public short spriteId;

  /** Interval frames for different counters **/
  private byte flashTimer = -1, glowTimer = -1;

  private byte animFrame;

  private byte faceIndex = 6; 

  public Creature(RaceHandler handler)
  {
    super();
  }

  /**
   * Advances the animation counters and moves this creature along its path.
   **/
  public final void update()
  {
    // Runs 0..9, so animFrame / 2 picks one of five lane images, 0..4.
    animFrame++;
    if ( animFrame >= 10 )
      animFrame = 0;

    // Counts up to 9 and stops there. Nine means the face effect is idle, and faceIndex / 3
    // selects flag image 0..2 while it plays.
    if ( faceIndex < 9 )
      faceIndex++;

    // Cycles 0..5, so the marker in paint bobs up by 0 to 2 pixels.
    if ( (bobPhase += 1) >= 6) bobPhase = 0;

    slot++;
    if ( slot == 12 ) slot = 0;

    if ( width < GameMap.tileSize * GameMap.columns )
    {  
      // positions
      if ( durations != null 
        && step < durations.length 
        && BattleScreen.getInstance().countdownFrames <= 0 )
      {
        // Each step adds its offset once per frame until its duration, counted down in place,
        // reaches zero.
        width += offsets[step];

        // standing still when the offset is zero
        if ( offsets[step] == 0 )
          state = 2;
        else
          state = 1;

        // move to the next part of the path
        if ( --durations[step] <= 0)
        {

          step++;

          if ( step < offsets.length)
          {
            // An effect starts only when the next segment begins and that effect is idle.
            if ( (faceIndex == 9)
              && (offsets[step] == 0) )
            {
              faceIndex = 0;
            }
            else if ( flashTimer == -1 
              && offsets[step] == 2)
            {
              flashTimer = 20;
            }
            else if ( glowTimer == -1
              && offsets[step] == 5)
            {
              glowTimer = 20;
            }
          }
        } 
      }
      else // path finished or paused
      {
        state = 0;

        // After the path ends, the creature keeps moving at the last segment's offset.
        if ( offsets != null 
          && BattleScreen.getInstance().countdownFrames <= 0
        )
          width +=  offsets[ offsets.length - 1];

        // take the next finishing position once the path is done
        if ( doneCount == 10 && (durations != null)
          && step >= durations.length )
        {
            // Ten marks "not yet placed". Each finisher takes the current phase and advances it,
            // so finishers get consecutive positions.
            doneCount = BattleScreen.getInstance().phase++;
        }
      }

      // Timers count down from 20 to -1. Minus one means idle and lets the effect trigger again.
      if ( flashTimer >= 0) flashTimer--;
      if ( glowTimer >= 0 )  glowTimer--;
    }
  }

  /**
   * Displays the current frame of this sprite and its effect images.
   * @param g  The graphics object.
   **/
  public final void paint(Graphics g)
  {
    ImageFrame sInfo = RecordCache.getItemEntry(spriteId);

    if( sInfo.state == -1)
      return;

    // The image holds five frames stacked vertically, and the tile pattern picks the row for the
    // current state and slot.
    int frameHeight = sInfo.height / 5;

    // Draw the masked image
    g.drawRegion(sInfo.image, 0, 0 + frameHeight * BattleScreen.tilePattern[state][slot], 
        sInfo.width, frameHeight, 
      0, 
      width * Widget.defaultScale,
      height * Widget.defaultScale, 
      Graphics.BOTTOM | Graphics.HCENTER);

    if ( BattleScreen.getInstance().raceStarted && damage > 0 )
    {
      GameCanvas.upMenuItem.drawString(g, 
        damage + "",
        width * Widget.defaultScale - (sInfo.width / 2) - 8 * Widget.defaultScale,
        height * Widget.defaultScale - (MenuScreen.lineHeight / 2) - 3 * Widget.defaultScale,
        1);
    }

    if  ( flashTimer >= 0 )
    {
      // The flash
      g.drawImage(BattleScreen.bannerImage,
      width * Widget.defaultScale + sInfo.width / 2,
      height * Widget.defaultScale - frameHeight, Graphics.BOTTOM | Graphics.HCENTER);
    }

    if ( faceIndex < 9 )
    {
      g.drawImage(BattleScreen.flagImages[faceIndex / 3],
      width * Widget.defaultScale, height * Widget.defaultScale, 
      Graphics.HCENTER | Graphics.VCENTER);

    }

    if ( glowTimer >= 0 )
    {
      g.drawImage(BattleScreen.titleImage,
      width * Widget.defaultScale + sInfo.width / 2,
      height * Widget.defaultScale - frameHeight, Graphics.BOTTOM | Graphics.HCENTER);

      g.drawImage( BattleScreen.laneImages[animFrame / 2],
      width * Widget.defaultScale - sInfo.width / 2,
      height * Widget.defaultScale, 
      Graphics.HCENTER | Graphics.VCENTER);
    }

    // The marker is drawn only over creatures on the same level as the camera's target.
    if ( levelId == ((Walker)Camera.getInstance().follow).levelId )
    {
      g.drawImage(WorldScreen.panelImage,  
        width * Widget.defaultScale, 
        height * Widget.defaultScale - frameHeight - (bobPhase / 2) - 10 * Widget.defaultScale, 
        Graphics.HCENTER | Graphics.VCENTER);
    }
  }
}
