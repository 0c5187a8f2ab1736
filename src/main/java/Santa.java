/*
 * Draws the player character, the gift it carries, the ice it throws and its shot onto an MIDP
 * Graphics. Each cut-out of a sprite sheet is picked from state held partly in this object
 * (direction, frame, hurt, walking, carrying, giftType) and partly in the GameCanvas (jump and
 * fall flags, throwing, carrying gift, scroll delta). Every picture goes through drawRegion, which
 * clips to a destination rectangle and offsets the whole sheet. draw chooses among walking,
 * carrying, ice-throwing and hurt poses, and also advances the hurt timer that drains
 * GameCanvas.health. drawShot both paints the shot and moves it, clearing the GameCanvas firing
 * flags when it leaves the screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Santa extends Sprite
{
    /**
     * Passes the start position, start frame and frame count, plus fixed values, to Sprite. It
     * then links the game, loads the sheets, hands the shared array to setImages and fixes a 20 by
     * 30 size. loadImages runs before setImages so the slots hold images rather than null on the
     * first construction.
     */
    public Santa(int start_x, int start_y, int startFrame, int totalFrames, 
          GameCanvas game1)
  {
    super(null,0,1,0, start_x, start_y,
          0, 5, 10, startFrame, totalFrames,0);
     game = game1;
    loadImages();
     setImages(charImages);
     width= 20;
     height = 30;
  }

  /**
   * Static, so every Santa instance shares these four slots, and each new instance reloads all of
   * them. The draw code uses slot 0 for the right-facing walk sheet and 1 for the left one. Slot 2
   * is the left-facing sheet and slot 3 the right-facing sheet used when carrying, throwing or
   * hurt.
   */
  public static Image[] charImages = new Image[4];  

  /**
   * bulletImage holds the four growing shot pieces. giftImage holds the five gift cut-outs plus
   * the ice pieces taken from around x 72 to 99 and from x 0.
   */
  public static Image bulletImage,giftImage;

  /**
   * Read on every draw and drawShot call for the jump, fall, throwing, firing and scroll state.
   */
  GameCanvas game;

  public int yOffset = 35;
  public int fireTimer = 0;
  public int walkTimer = 0;
  public int hitCount = 0;
  /**
   * hurtRounds counts completed groups of four hurt draws. The hurt ends once it passes 3.
   */
  public int hurtRounds = 0;
  /**
   * hurtFrame counts draws within one round, 0 to 3, and its parity picks which of the two
   * flashing hurt poses is shown.
   */
  public int hurtFrame = 0;

  /**
   * Creates all six images from resource paths inside one try. A failure on one image skips the
   * ones after it, leaving those slots as they were (null on first load), and only prints a
   * message.
   */
  public void loadImages()
  {
    try
    {
    	
    charImages[0] = Image.createImage("/snwR.png");
    charImages[1] = Image.createImage("/snwL.png");
    charImages[2] = Image.createImage("/swL.png");
    charImages[3] = Image.createImage("/swR.png");
     bulletImage = Image.createImage("/bulets.png");
     giftImage = Image.createImage("/gift_strip.png");
    }
    catch(Exception ex)
    {
         System.out.println("Hero's initResources");
     }
  }

  public void draw(Graphics g)
  {
    try
    {
      // Plain walking pose. It applies only when no gift is carried, no ice is being thrown and
      // there is no hurt, and it is drawn independently of the later blocks in this method.
      if(walking & !GameCanvas.carryingGift & !game.throwingIce & !hurt)
      {
        
          // Loads the two walk sheets if an earlier carrying pose released them, and drops the
          // carrying sheets, so in this state only slots 0 and 1 hold images. A failed load is
          // caught here and drawing goes on.
          try
          {
            if(charImages[0]==null)
              charImages[0] = Image.createImage("/snwR.png");
            if(charImages[1]==null)
              charImages[1] = Image.createImage("/snwL.png");
            if(charImages[2]!=null)
              charImages[2]=null;
            if(charImages[3]!=null)
              charImages[3]=null;
          }
          catch(Exception ex){System.out.println("In normalwalk reading images");}
          // Facing -1 uses the left walk sheet and any other direction uses the right one. Frames
          // 0, 2 and 4 repeat the standing cut (x 16), while 1 and 3 show the two strides (x 0 and
          // x 32, 19 wide), so cycling 0 to 4 alternates stand and stride. A frame outside 0 to 4
          // draws nothing. While jumping or falling, every frame shows the single airborne cut at
          // x 51, 21 wide.
          if(direction==-1)
          {
            switch(frame)
            {
            case 0:
              if(!game.jumpingLeft&!game.falling)
                drawRegion(g,x,y,charImages[1],16,0,16,26);
              else
                drawRegion(g,x,y,charImages[1],51,0,21,26);
              break;
            case 1:
              if(!game.jumpingLeft&!game.falling)
                drawRegion(g,x,y,charImages[1],0,0,16,26);
              else
                drawRegion(g,x,y,charImages[1],51,0,21,26);
              break;
            case 2:
             if(!game.jumpingLeft&!game.falling)
                drawRegion(g,x,y,charImages[1],16,0,16,26);
              else
                drawRegion(g,x,y,charImages[1],51,0,21,26);
              break;
            case 3:
              if(!game.jumpingLeft&!game.falling)
                drawRegion(g,x,y,charImages[1],32,0,19,26);
              else
                drawRegion(g,x,y,charImages[1],51,0,21,26);
              break;
            case 4:
              if(!game.jumpingLeft&!game.falling)
                drawRegion(g,x,y,charImages[1],16,0,16,26);
              else
                drawRegion(g,x,y,charImages[1],51,0,21,26);
              break;
            }
          }
          else
          {
            // Right-facing cuts are the standing pose at x 40, strides at x 21 (19 wide) and x 56,
            // and the airborne pose at x 0.
            switch(frame)
            {
            case 0:
              if(!game.jumpingRight&!game.falling)
                drawRegion(g,x,y,charImages[0],40,0,16,26);
              else
                drawRegion(g,x,y,charImages[0],0,0,21,26);
              break;
            case 1:
              if(!game.jumpingRight&!game.falling)
                drawRegion(g,x,y,charImages[0],21,0,19,26);
              else
               drawRegion(g,x,y,charImages[0],0,0,21,26);
              break;
            case 2:
              if(!game.jumpingRight&!game.falling)
               drawRegion(g,x,y,charImages[0],40,0,16,26);
              else
                drawRegion(g,x,y,charImages[0],0,0,21,26);
              break;
            case 3:
              if(!game.jumpingRight&!game.falling)
                drawRegion(g,x,y,charImages[0],56,0,16,26);
              else
                drawRegion(g,x,y,charImages[0],0,0,21,26);
              break;
            case 4:
              if(!game.jumpingRight&!game.falling)
                drawRegion(g,x,y,charImages[0],40,0,16,26);
              else
                drawRegion(g,x,y,charImages[0],0,0,21,26);
              break;
            }
           }
          }

      // Carrying pose, the mirror of the walking block. It releases the walk sheets and loads the
      // carrying sheets. These loads are not in an inner try, so a failure jumps to the catch at
      // the end of draw and skips the ice and hurt blocks for this call.
      if(carrying & GameCanvas.carryingGift & !hurt)
      {
        if(charImages[0]!=null)
          charImages[0] = null;
        if(charImages[1]!=null)
          charImages[1] = null;
        if(charImages[2]==null)
          charImages[2] = Image.createImage("/swL.png");
        if(charImages[3]==null)
          charImages[3] = Image.createImage("/swR.png");
        // In every frame the gift is drawn before the body, so the body covers any overlap. Facing
        // left, the gift sits at x-6 and y+5, or y+6 on frame 0. giftType 'a' to 'e' selects the
        // gift cut, and any other value draws the body alone.
        if(direction==-1)
        {
          try
          {
            switch(frame)
            {
            case 0:
               switch(giftType)
                {
                  case 'a': drawRegion(g,x-6, y+6,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x-6, y+6,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x-6, y+6,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x-6, y+6,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x-6, y+6,giftImage,0,0,12,12);break;
                }
              if(!game.jumpingLeft&!game.falling)
               drawRegion(g,x,y,charImages[2],19,0,18,27);
              else
                drawRegion(g,x,y,charImages[2],72,0,20,27);
              break;
            case 1:
               switch(giftType)
                {
                  case 'a': drawRegion(g,x-6, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x-6, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x-6, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x-6, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x-6, y+5,giftImage,0,0,12,12);break;
                }
                if(!game.jumpingLeft&!game.falling)
                  drawRegion(g,x,y,charImages[2],0,0,18,27);
                else
                  drawRegion(g,x,y,charImages[2],72,0,20,27);
                break;
            case 2:
                 switch(giftType)
                 {
                  case 'a': drawRegion(g,x-6, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x-6, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x-6, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x-6, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x-6, y+5,giftImage,0,0,12,12);break;
                }
                if(!game.jumpingLeft&!game.falling)
                 drawRegion(g,x,y,charImages[2],19,0,18,27);
                else
                   drawRegion(g,x,y,charImages[2],72,0,20,27);
                break;
            case 3:
                 switch(giftType)
                 {
                  case 'a': drawRegion(g,x-6, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x-6, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x-6, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x-6, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x-6, y+5,giftImage,0,0,12,12);break;
                }
                if(!game.jumpingLeft&!game.falling)
                  drawRegion(g,x,y,charImages[2],37,0,17,27);
                else
                   drawRegion(g,x,y,charImages[2],72,0,20,27);
                break;
            case 4:
                 switch(giftType)
                 {
                  case 'a': drawRegion(g,x-6, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x-6, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x-6, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x-6, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x-6, y+5,giftImage,0,0,12,12);break;
                }
                if(!game.jumpingLeft&!game.falling)
                  drawRegion(g,x,y,charImages[2],19,0,18,27);
                else
                   drawRegion(g,x,y,charImages[2],72,0,20,27);
                break;
            }
        }
        catch(Exception ex)
        {
          System.out.println("Error is "+ex);
        }
      }
      else
      {
            // Facing right, the gift is drawn at x+15, y+5 on every frame. Errors here are not
            // caught locally as they are in the left branch, so they end the whole draw call.
            switch(frame)
            {
            case 0:
              switch(giftType)
                 {
                  case 'a': drawRegion(g,x+15, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x+15, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x+15, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x+15, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x+15, y+5,giftImage,0,0,12,12);break;
                }
              if(!game.jumpingLeft&!game.falling)
                drawRegion(g,x,y,charImages[3],17,0,18,27);
              else
              drawRegion(g,x,y,charImages[3],72,0,20,27);
              break;
            case 1:
              switch(giftType)
                 {
                  case 'a': drawRegion(g,x+15, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x+15, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x+15, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x+15, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x+15, y+5,giftImage,0,0,12,12);break;
                }
              if(!game.jumpingRight&!game.falling)
                drawRegion(g,x,y,charImages[3],0,0,17,27);
              else
              drawRegion(g,x,y,charImages[3],62,0,17,23);
              break;
            case 2:
             switch(giftType)
                 {
                  case 'a': drawRegion(g,x+15, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x+15, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x+15, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x+15, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x+15, y+5,giftImage,0,0,12,12);break;
                }
                if(!game.jumpingRight&!game.falling)
                  drawRegion(g,x,y,charImages[3],17,0,18,27);
                else
                  drawRegion(g,x,y,charImages[3],72,0,20,27);
              break;
            case 3:
             switch(giftType)
                 {
                  case 'a': drawRegion(g,x+15, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x+15, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x+15, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x+15, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x+15, y+5,giftImage,0,0,12,12);break;
                }
                if(!game.jumpingRight&!game.falling)
                  drawRegion(g,x,y,charImages[3],36,0,18,27);
                  else
                  drawRegion(g,x,y,charImages[3],72,0,20,27);
              break;
            case 4:
             switch(giftType)
                 {
                  case 'a': drawRegion(g,x+15, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x+15, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x+15, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x+15, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x+15, y+5,giftImage,0,0,12,12);break;
                }
                if(!game.jumpingRight&!game.falling)
                  drawRegion(g,x,y,charImages[3],17,0,18,27);
                  else
                    drawRegion(g,x,y,charImages[3],72,0,20,27);
              break;
            }
          }
         }

        // Ice-throwing pose. Each missing carrying sheet is loaded in its own try, and unlike the
        // carrying block the walk sheets are left loaded. The ice piece is cut at x 72 (left) or x
        // 86 (right), 13 by 9, and drawn at x-11 or x+14, y+10, before the body.
        if(game.throwingIce & !hurt)
        {
          if(charImages[2]==null)
          {
          try
          {
            charImages[2] = Image.createImage("/swL.png");
          }
          catch(Exception ex){System.out.println("charImg[2] creating "+ex);}
          }
          if(charImages[3]==null)
          {
          try
          {
            charImages[3] = Image.createImage("/swR.png");
          }
          catch(Exception ex){System.out.println("charImg[3] creating "+ex);}
          }
          if(direction==-1)
          {
            switch(frame)
            {
            // Frame 0 facing left always shows the standing cut, even while jumping or falling.
            // Frames 1 to 3 use the tall 27 by 35 airborne cut at x 100, and frame 4 uses the
            // 20-wide cut at x 72.
            case 0:
              drawRegion(g,x-11, y+10,giftImage,72,3,13,9);
              drawRegion(g,x,y,charImages[2],19,0,18,27);
              break;
            case 1:
              drawRegion(g,x-11, y+10,giftImage,72,3,13,9);
              if(!game.jumpingLeft&!game.falling)
                 drawRegion(g,x,y,charImages[2],0,0,18,27);
                else
                drawRegion(g,x,y,charImages[2],100,0,27,35);
              break;
            case 2:
               drawRegion(g,x-11, y+10,giftImage,72,3,13,9);
               if(!game.jumpingLeft&!game.falling)
                  drawRegion(g,x,y,charImages[2],19,0,18,27);
                else
                drawRegion(g,x,y,charImages[2],100,0,27,35);
              break;
            case 3:
              drawRegion(g,x-11, y+10,giftImage,72,3,13,9);
              if(!game.jumpingLeft&!game.falling)
                  drawRegion(g,x,y,charImages[2],37,0,17,27);
                else
                drawRegion(g,x,y,charImages[2],100,0,27,35);
              break;
            case 4:
              drawRegion(g,x-11, y+10,giftImage,72,3,13,9);
              if(!game.jumpingLeft&!game.falling)
                  drawRegion(g,x,y,charImages[2],0,0,18,27);
                else
                 drawRegion(g,x,y,charImages[2],72,0,20,27);
              break;
            }
          }
          else
          {
            switch(frame)
            {
            // Facing right, frames 0 and 4 in the air use the cut at x 72, while 1 to 3 use the
            // 16-wide cut at x 55.
            case 0:
              drawRegion(g,x+14, y+10,giftImage,86,3,13,9);
              if(!game.jumpingRight&!game.falling)
               drawRegion(g,x,y,charImages[3],17,0,18,27);
               else
               {
               	 System.out.println("11111111111");
                drawRegion(g,x,y,charImages[3],72,0,20,27);
               }
              break;
            case 1:
             drawRegion(g,x+14, y+10,giftImage,86,3,13,9);
             if(!game.jumpingRight&!game.falling)
                drawRegion(g,x,y,charImages[3],0,0,17,27);
              else
                drawRegion(g,x,y,charImages[3],55,0,16,27);
              break;
            case 2:
               drawRegion(g,x+14, y+10,giftImage,86,3,13,9);
              if(!game.jumpingRight&!game.falling)
                drawRegion(g,x,y,charImages[3],17,0,18,27);
              else
                drawRegion(g,x,y,charImages[3],55,0,16,27);
              break;
            case 3:
              drawRegion(g,x+14, y+10,giftImage,86,3,13,9);
              if(!game.jumpingRight&!game.falling)
                drawRegion(g,x,y,charImages[3],36,0,18,27);
              else
                drawRegion(g,x,y,charImages[3],55,0,16,27);
              break;
            case 4:
              drawRegion(g,x+14, y+10,giftImage,86,3,13,9);
              if(!game.jumpingRight&!game.falling)
                drawRegion(g,x,y,charImages[3],17,0,18,27);
              else
                drawRegion(g,x,y,charImages[3],72,0,20,27);
              break;
            }
          }
          // walking is forced true, so once game.throwingIce is cleared the plain walking block's
          // walking condition already holds.
          walking = true;
        }


        // Hurt poses flash between two cuts on alternate draws, chosen by hurtFrame % 2, in three
        // cases: walking without a gift, carrying a gift, or neither.
        if(hurt)
        {
          // The hurt cut at x 73, 15 wide, alternates with the normal standing cut of the same
          // sheet.
          if(walking & !GameCanvas.carryingGift)
          {
            if(charImages[0]==null)
              charImages[0] = Image.createImage("/snwR.png");
            if(charImages[1]==null)
              charImages[1] = Image.createImage("/snwL.png");
            if(direction==-1)
            {
              switch(hurtFrame % 2)
              {
              case 0:
                drawRegion(g,x,y,charImages[1],73,0,15,26);
                break;
              case 1:
                drawRegion(g,x,y,charImages[1],16,0,16,26);
                break;
              }
            }
            else
            {
              switch(hurtFrame % 2)
              {
              case 0:
                drawRegion(g,x,y,charImages[0],73,0,15,26);
                break;
              case 1:
                drawRegion(g,x,y,charImages[0],40,0,16,26);
                break;
              }
            }
          }
          else if(GameCanvas.carryingGift)
          {
            
              if(charImages[2]==null)
                charImages[2] = Image.createImage("/swL.png");
              if(charImages[3]==null)
                charImages[3] = Image.createImage("/swR.png");
              if(direction==-1)
              {
                switch(hurtFrame % 2)
                {
                case 0:
                switch(giftType)
                 {
                  case 'a': drawRegion(g,x-6, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x-6, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x-6, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x-6, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x-6, y+5,giftImage,0,0,12,12);break;
                }
                    drawRegion(g,x,y,charImages[2],55,0,16,27);
                    break;
                case 1:
                 switch(giftType)
                 {
                  case 'a': drawRegion(g,x-6, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x-6, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x-6, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x-6, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x-6, y+5,giftImage,0,0,12,12);break;
                }
                  drawRegion(g,x,y,charImages[2],19,0,18,27);
                    break;
                  }
              }
              else
              {
                switch(hurtFrame % 2)
                {
                case 0:
                 switch(giftType)
                 {
                  case 'a': drawRegion(g,x+15, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x+15, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x+15, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x+15, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x+15, y+5,giftImage,0,0,12,12);break;
                }
                      drawRegion(g,x,y,charImages[3],55,0,16,27);
                      break;
                case 1:
                switch(giftType)
                 {
                  case 'a': drawRegion(g,x+15, y+5,giftImage,32,0,8,12);break;
                  case 'b': drawRegion(g,x+15, y+5,giftImage,23,0,9,12);break;
                  case 'c': drawRegion(g,x+15, y+5,giftImage,13,1,10,11);break;
                  case 'd': drawRegion(g,x+15, y+5,giftImage,41,2,10,10);break;
                  case 'e': drawRegion(g,x+15, y+5,giftImage,0,0,12,12);break;
                }
                      drawRegion(g,x,y,charImages[3],19,0,18,27);
                      break;
                 }
              }
                 }
          else
          {
            // Neither walking nor carrying: only a throw draws anything here. Otherwise nothing at
            // all appears for this call while the hurt counter below still advances. The held
            // piece uses the gift strip cut at 0,0, 18 by 10.
            if(game.throwingIce)
            {
              System.out.println ("TOMAS");
              
                if(charImages[2]==null)
                  charImages[2] = Image.createImage("/swL.png");
                if(charImages[3]==null)
                  charImages[3] = Image.createImage("/swR.png");
                if(direction==-1)
                {
                  switch(hurtFrame % 2)
                  {
                  case 0:
                   drawRegion(g,x-11, y+10,giftImage,0,0,18,10);
                   drawRegion(g,x,y,charImages[2],55,0,16,27);
                   break;
                  case 1:
                    drawRegion(g,x-11, y+10,giftImage,0,0,18,10);
                      drawRegion(g,x,y,charImages[2],22,0,21,35);
                    break;
                   }
                }
                else
                {
                  switch(hurtFrame % 2)
                  {
                  case 0:
                   drawRegion(g,x+14, y+10,giftImage,0,0,18,10);
                      drawRegion(g,x,y,charImages[3],55,0,16,27);
                      break;
                  case 1:
                    drawRegion(g,x+14, y+10,giftImage,0,0,18,10);
                      drawRegion(g,x,y,charImages[3],55,0,21,35);
                     break;
                   }
                }
             }
            }
          
          // every fourth hurt frame costs health; after four rounds the hurt ends
          hurtFrame++;
          // Worked count: one hurt lasts 16 draw calls, four rounds of four, and takes 8 from
          // GameCanvas.health in steps of 2. After that hurt is cleared and both counters are back
          // at 0 for the next hurt.
          if(hurtFrame > 3)
          {
            GameCanvas.health-=2;
            hurtFrame=0;
            hurtRounds++;
            if(hurtRounds>3)
            {
              hurt = false;
              hurtRounds=0;
            }
          }
        }
      }
    catch(Exception ex){System.out.println("Error in drawing Santa "+ex);}
  }


  /**
   * First shifts bullY by game.scrollDelta so the shot follows scrolling, then draws it at its
   * current position, then updates its stage and position for the next call. Each call therefore
   * moves the shot by 10 pixels.
   */
  public void drawShot(Graphics g)
  {
    try
    {
      bullY += game.scrollDelta;
      // Facing left, the four pieces grow from 3 by 3 to 7 by 7 and sit at bullX, bullX-3, bullX-9
      // and bullX-13. Stage 1 shows only the smallest piece, and stages 2 to 4 all show the same
      // four. A stage outside 1 to 4 draws nothing.
      if (direction==-1)
      {
        switch(bulletStage)
        {
        case 1:
          drawRegion(g,bullX,bullY-2,bulletImage,0,4,3,3);
          break;
        case 2:
          drawRegion(g,bullX,bullY-2,bulletImage,0,4,3,3);
          drawRegion(g,bullX-2-1,bullY-2,bulletImage,4,3,3,4);
          drawRegion(g,bullX-4-5,bullY-2,bulletImage,8,2,5,5);
          drawRegion(g,bullX-6-7,bullY-2,bulletImage,14,0,7,7);
          break;
        case 3:
          drawRegion(g,bullX,bullY-2,bulletImage,0,4,3,3);
          drawRegion(g,bullX-2-1,bullY-2,bulletImage,4,3,3,4);
          drawRegion(g,bullX-4-5,bullY-2,bulletImage,8,2,5,5);
          drawRegion(g,bullX-6-7,bullY-2,bulletImage,14,0,7,7);
          break;
        case 4:
          drawRegion(g,bullX,bullY-2,bulletImage,0,4,3,3);
          drawRegion(g,bullX-2-1,bullY-2,bulletImage,4,3,3,4);
          drawRegion(g,bullX-4-5,bullY-2,bulletImage,8,2,5,5);
          drawRegion(g,bullX-6-7,bullY-2,bulletImage,14,0,7,7);
          break;
        }
      }
      else
      {
        // Facing right, the same pieces are drawn shifted back by 12: at bullX-12, -10, -8 and -6.
        switch(bulletStage)
        {
        case 1:
          drawRegion(g,bullX-12,bullY-2,bulletImage,0,4,3,3);
          break;
        case 2:
          drawRegion(g,bullX-12,bullY-2,bulletImage,0,4,3,3);
          drawRegion(g,bullX+2-12,bullY-2,bulletImage,4,3,3,4);
          drawRegion(g,bullX+4-12,bullY-2,bulletImage,8,2,5,5);
          drawRegion(g,bullX+6-12,bullY-2,bulletImage,14,0,7,7);
          break;
        case 3:
          drawRegion(g,bullX-12,bullY-2,bulletImage,0,4,3,3);
          drawRegion(g,bullX+2-12,bullY-2,bulletImage,4,3,3,4);
          drawRegion(g,bullX+4-12,bullY-2,bulletImage,8,2,5,5);
          drawRegion(g,bullX+6-12,bullY-2,bulletImage,14,0,7,7);
          break;
        case 4:
          drawRegion(g,bullX-12,bullY-2,bulletImage,0,4,3,3);
          drawRegion(g,bullX+2-12,bullY-2,bulletImage,4,3,3,4);
          drawRegion(g,bullX+4-12,bullY-2,bulletImage,8,2,5,5);
          drawRegion(g,bullX+6-12,bullY-2,bulletImage,14,0,7,7);
          break;
        }
      }
      try
      {
        // The thresholds overwrite one another in order, so the largest one exceeded wins. For
        // example, bullX-x of 50 sets 1, then 2, then 3, ending at 3. A distance of 15 or less
        // leaves the stage unchanged.
        if(direction==1)
        {
          if(bullX-x >15)
            bulletStage = 1;
          if(bullX-x >30)
            bulletStage = 2;
          if(bullX-x >45)
            bulletStage = 3;
          if(bullX-x >60)
            bulletStage = 4;
        }
        // Moves right only while still left of canvasWidth. The firing flags are cleared only once
        // bullX is strictly past it, so a bullX exactly equal to canvasWidth neither moves nor
        // clears.
        if(bullX < GameCanvas.canvasWidth & game.shotGoingRight)
          bullX += 10;
        if(bullX > GameCanvas.canvasWidth )
        {
          game.firing = false;
          game.shotGoingRight=false;
        }
      }
      catch(Exception ex)
        {System.out.println("Bullet movement goes wrong.............."+ex);}
      // Facing left, the stage comes from the negative distance with the same overwrite order.
      // This step and the left movement sit outside the inner try, so they still run if the
      // right-hand step threw.
      if(direction==-1)
      {
        if(bullX-x <-15)
          bulletStage = 1;
        if(bullX-x <-30)
          bulletStage = 2;
        if(bullX-x <-45)
          bulletStage = 3;
        if(bullX-x <-60)
          bulletStage = 4;
      }
      // Both movement steps run on every call, and shotGoingRight and shotGoingLeft decide which
      // one applies. For example, bullX 5 with shotGoingLeft becomes -5, and the flags are cleared
      // in the same call.
      if(bullX>-11 & game.shotGoingLeft)
          bullX = bullX-10;
      if(bullX< 0)
      {
        game.firing = false;
        game.shotGoingLeft = false;
      }
    }
    catch(Exception ex){System.out.println (" Error in bulletMove "+ex);}
  }


 /**
  * Clips to the w by h destination rectangle at (X,Y) and draws the whole sheet shifted by
  * (-x1,-y1), so the sheet's pixel (x1,y1) lands on (X,Y) and only the window shows. Anchor 0 is
  * treated as top-left by MIDP. For example, x1 16, w 16 and h 26 shows sheet columns 16 to 31 and
  * rows 0 to 25. The clip is then reset to the full GameCanvas view size rather than restored to
  * whatever the caller had set.
  */
 public void drawRegion(Graphics g,
                  int X,int Y,Image img,int x1,int y1,int w,int h)
 {
  try
  {
    g.setClip(X,Y,w,h);
    g.drawImage(img,X-x1,Y-y1,0);
    g.setClip(0,0,GameCanvas.viewWidth,GameCanvas.viewHeight);
   }
    catch(Exception ex)
    { System.out.println(x1+"  "+y1+"  "+w+"  "+h );
   }
 }

}
