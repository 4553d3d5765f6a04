/*
 * Starts the game as a MIDlet: the first startApp shows a timed splash Alert followed by the
 * MineCanvas, later calls redisplay the current screen, and quitGame ends the application.
 */
package games;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class control extends MIDlet{
    private MineCanvas game;
    public  void startApp(){
        Display d = Display.getDisplay(this);         
        // 如果当前没有画面则显示游戏画面
        Displayable current = d.getCurrent();
        // getCurrent is null only before anything has been shown, so the canvas and its board are
        // built once per run.
        if (current == null) 
        {
            Image img = null;
            try {
                img = Image.createImage("/zuan.png");                
            } catch (IOException e) {
                System.err.println("none image");
            }
            // 设置欢迎画面
            Alert splash = new Alert(null, 
                    " 手机扫雷 1.0 \n " +
                    "Alex制作 \n Email:alex@mail.example",
                    img,
                    AlertType.INFO);
            splash.setTimeout(4000);
            
            // 显示游戏画面
            game = new MineCanvas(this);
            // The canvas appears once the 4000 ms timeout ends or the alert is dismissed.
            d.setCurrent(splash, game);
        }
        else
        {
            // 显示当前游戏画面
            d.setCurrent(current);
        }
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
    
    }
    
    // 退出游戏
    public final void quitGame() {
        // destroyApp is called by hand because the platform does not call it after
        // notifyDestroyed.
        destroyApp(false);
        notifyDestroyed();
    }
    
}
