/*
 * Draws and moves a small walking figure that paces left and right across the play area,
 * repainting one cell of a shared sprite sheet per call. Each call to draw both advances the
 * position and picks the next walk cell, so call it exactly once per repaint. The frozen branch of
 * draw holds the figure in place, and drawFrozen overlays cells of the fire strip chosen by a
 * count. drawExplosion flashes between two cells until an inherited frame counter passes 80, then
 * hides the figure. Every picture goes through drawFrame, which clips the sheet down to one cell.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Elf extends Sprite{
  GameCanvas game;
  /**
   * Position in the five-step walk cycle, 0 to 4; it is reset to 0 whenever the direction flips.
   */
  public int frameIndex = 0;
  /**
   * 0 walks left and 1 walks right; drawExplosion also reads it to pick its cells.
   */
  public int state = 0;
  /**
   * Number of draws since the last direction flip.
   */
  public int tick = 0;

  public Elf(int x, int y, int type, int height, GameCanvas game){
    // Keeps the game so later draws can read its sprite sheets and its panX and panY offsets.
    super(null,0,1,0,x,y,0,5,type,height,0);
    this.game = game;
  }

  public void draw(Graphics g){
    if(!hidden){
      if(!frozen){
        switch(state){
          case 0:
          // The check runs before the move, so the draw that flips state still steps 2 pixels left
          // and shows the first left cell. After that, state 1 begins with tick at 1.
          if(tick > 30){
            state = 1;
            frameIndex = 0;
            tick = 0;
          }
          // Adding the pan moves the stored position along with the scrolling view, so x and y
          // stay in screen coordinates.
          x = x-2 + game.panX;
          y = y + game.panY;
          // Cells appear in the order 12, 0, 22, 0, 22 along the sheet, giving five draws per
          // stride.
          switch(frameIndex){
            case 0:
            drawFrame(g,x,y, game.elfWalkImage, 12, 0,9,20);
            frameIndex++;
            tick++;
            break;
            case 1:
            drawFrame(g,x,y, game.elfWalkImage, 0, 0,11,20);
            frameIndex++;
            tick++;
            break;
            case 2:
            drawFrame(g,x,y, game.elfWalkImage, 22, 0,11,20);
            frameIndex++;
            tick++;
            break;
            case 3:
            drawFrame(g,x,y, game.elfWalkImage, 0, 0,11,20);
            frameIndex++;
            tick++;
            break;
            case 4:
            drawFrame(g,x,y, game.elfWalkImage, 22, 0,11,20);
            frameIndex = 0;
            tick++;
            break;
          }
          break;
          case 1:
          // The mirror of the leftward case. After 31 draws tick is 31, so the next draw flips
          // back to state 0.
          if(tick > 30){
            state = 0;
            frameIndex = 0;
            tick = 0;
          }
          x = x + 2 + game.panX;
          y = y + game.panY;
          switch(frameIndex){
            case 0:
            // The rightward cells sit at sheet offsets 46, 56 and 34.
            drawFrame(g,x,y, game.elfWalkImage, 46, 0,9,20);
            frameIndex++;
            tick++;
            break;
            case 1:
            drawFrame(g,x,y, game.elfWalkImage, 56, 0,11,20);
            frameIndex++;
            tick++;
            break;
            case 2:
            drawFrame(g,x,y, game.elfWalkImage, 34, 0,11,20);
            frameIndex++;
            tick++;
            break;
            case 3:
            drawFrame(g,x,y, game.elfWalkImage, 56, 0,11,20);
            frameIndex++;
            tick++;
            break;
            case 4:
            drawFrame(g,x,y, game.elfWalkImage, 34, 0,11,20);
            frameIndex = 0;
            tick++;
            break;
          }
        break;
      }
    }else if(frozen){
      switch(state){
        case 0:
        // The figure stays still but still follows the pan, drawing the standing cell for its
        // current direction.
        x = x + game.panX;
        y = y + game.panY;
        drawFrame(g,x,y, game.elfWalkImage, 12, 0,9,20);
        break;
        case 1:
        x = x + game.panX;
        y = y +game.panY;
        drawFrame(g,x,y, game.elfWalkImage, 46, 0,9,20);
        break;
      }
    }
    }
  }

  /**
   * The clip limits drawing to a width by height box at (x, y). Shifting the sheet by (-sx, -sy)
   * lines the cell at (sx, sy) up with that box. For example, sx 22 draws sheet columns 22 to 32
   * at x.
   */
  public void drawFrame(Graphics graphics,int x,int y,Image imageToDraw,int sx,int sy,int width,int height){
    try{
      graphics.setClip(x,y,width,height);
      graphics.drawImage(imageToDraw,(x - sx),(y - sy),0);
      // Restores the full-view clip so later drawing is not limited to this cell.
      graphics.setClip(0,0,GameCanvas.viewWidth,GameCanvas.viewHeight);
    }catch (Exception error){
      System.out.println("elves get_Image "+error);
    }
  }

  public boolean drawFrozen(Graphics g,int x, int y,int count){
    // Counts 1 to 5 stack larger pieces of the strip around the point. Any other count draws
    // nothing, and the method returns true either way.
    switch(count){
      case 1:
      drawFrame(g,x-4,y+6-5, game.fireStrip,0,12,15,9);
      break;
      case 2:
      drawFrame(g,x-4,y+6-5,game.fireStrip,0,12,15,9);
      drawFrame(g,x-1,y+4-5,game.fireStrip,0,12,15,9);
      break;
      case 3:
      drawFrame(g,x-4,y+6-5,game.fireStrip,0,12,15,9);
      drawFrame(g,x-8,y+5-8,game.fireStrip,17,10,23,11);
      break;
      case 4:
      // At counts 4 and 5 the pieces are 21 pixels tall, so they are raised further above y.
      drawFrame(g,x-8,y-13,game.fireStrip,42,0,23,21);
      drawFrame(g,x-4,y+6-10,game.fireStrip,0,12,15,9);
      break;
      case 5:
      drawFrame(g,x-10,y-10,game.fireStrip,67,0,35,21);
      break;
    }
    return true;
  }

  /**
   * Draws at the x and y passed in, not the stored position, and adds no pan.
   */
  public void drawExplosion(Graphics g, int x, int y) {
    if(!hidden){
      if(state == 0){
        // The twelve-step idleFrame cycle shows each of two cells three times in a row, twice
        // over. At sheet offsets 68 and 12, a cell changes every third draw.
        switch(idleFrame){
          case 0:
          drawFrame(g,x,y,game.elfWalkImage,68,0,10,20);
          idleFrame++;
          frameCount++;

          break;
          case 1:
          drawFrame(g,x,y,game.elfWalkImage,68,0,10,20);
          idleFrame++;
          frameCount++;
          break;
          case 2:
          drawFrame(g,x,y,game.elfWalkImage,68,0,10,20);
          idleFrame++;
          frameCount++;
          break;
          case 3:
          drawFrame(g,x,y,game.elfWalkImage,12,0,9,20);
          idleFrame++;
          frameCount++;
          break;
          case 4:
          drawFrame(g,x,y,game.elfWalkImage,12,0,9,20);
          idleFrame++;
          frameCount++;
          break;
          case 5:
          drawFrame(g,x,y,game.elfWalkImage,12,0,9,20);
          idleFrame++;
          frameCount++;
          break;
          case 6:
          drawFrame(g,x,y,game.elfWalkImage,68,0,10,20);
          idleFrame++;
          frameCount++;
          break;
          case 7:
          drawFrame(g,x,y,game.elfWalkImage,68,0,10,20);
          idleFrame++;
          frameCount++;
          break;
          case 8:
          drawFrame(g,x,y,game.elfWalkImage,68,0,10,20);
          idleFrame++;
          frameCount++;
          break;
          case 9:
          drawFrame(g,x,y,game.elfWalkImage,12,0,9,20);
          idleFrame++;
          frameCount++;
          break;
          case 10:
          drawFrame(g,x,y,game.elfWalkImage,12,0,9,20);
          idleFrame++;
          frameCount++;
          break;
          case 11:
          drawFrame(g,x,y,game.elfWalkImage,12,0,9,20);
          idleFrame = 0;
          frameCount++;
          break;
        }
        // frameCount rises once per draw, so the figure hides on the 81st draw.
        if(frameCount > 80){
          hidden = true;
        }
      }else if(state == 1){
        if(hidden){
          hidden = false;
        }
        // Same twelve-step pattern for the rightward facing, alternating the cells at 78 and 46.
        switch(idleFrame){
          case 0:
          drawFrame(g,x,y,game.elfWalkImage,78,0,11,20);
          idleFrame++;
          frameCount++;
          break;
          case 1:
          drawFrame(g,x,y,game.elfWalkImage,78,0,11,20);
          idleFrame++;
          frameCount++;
          break;
          case 2:
          drawFrame(g,x,y,game.elfWalkImage,78,0,11,20);
          idleFrame++;
          frameCount++;
          break;
          case 3:
          drawFrame(g,x,y,game.elfWalkImage,46,0,9,20);
          idleFrame++;
          frameCount++;
          break;
          case 4:
          drawFrame(g,x,y,game.elfWalkImage,46,0,9,20);
          idleFrame++;
          frameCount++;
          break;
          case 5:
          drawFrame(g,x,y,game.elfWalkImage,46,0,9,20);
          idleFrame++;
          frameCount++;
          break;
          case 6:
          drawFrame(g,x,y,game.elfWalkImage,78,0,11,20);
          idleFrame++;
          frameCount++;
          break;
          case 7:
          drawFrame(g,x,y,game.elfWalkImage,78,0,11,20);
          idleFrame++;
          frameCount++;
          break;
          case 8:
          drawFrame(g,x,y,game.elfWalkImage,78,0,11,20);
          idleFrame++;
          frameCount++;
          break;
          case 9:
          drawFrame(g,x,y,game.elfWalkImage,46,0,9,20);
          idleFrame++;
          frameCount++;
          break;
          case 10:
          drawFrame(g,x,y,game.elfWalkImage,46,0,9,20);
          idleFrame++;
          frameCount++;
          break;
          case 11:
          drawFrame(g,x,y,game.elfWalkImage,46,0,9,20);
          idleFrame = 0;
          frameCount++;
          break;
        }
        if(frameCount > 80){
          hidden = true;
        }
      }
    }
  }
}
