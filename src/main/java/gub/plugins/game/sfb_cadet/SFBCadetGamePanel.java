/*
 * Game panel for the cadet game, wired to the cadet board controller. On a channel name, it starts
 * a one-second timer whose first tick requests the room's user list and stops the timer. The
 * user-list callback then picks the local role. A lone user gets a scenario-selection tab with
 * every other tab disabled. Otherwise the user becomes an observer, the board is marked
 * initialized and the full floating-window setup runs. EAF windows open only when the board uses
 * EAS, and both tab and dialog forms show the cadet multiship EAF panel.
 */
package gub.plugins.game.sfb_cadet;

import gub.ChatFrame;
import gub.ChatPanel;
import gub.GUB;
import gub.GamePanel;
import gub.gp.GamePieceAttributes;
import gub.plugins.game.GamePlugin;
import gub.plugins.game.sfb.SFBGameBoard;
import gub.plugins.game.sfb.SFBGamePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import pd.pfranz.ui.tabwin.TabWindow;

public class SFBCadetGamePanel extends SFBGamePanel {
   
   /**
    * The setup timer is started only while this is false.
    */
   boolean roomSetup=false;
   Timer timer;
   
   public SFBCadetGamePanel(ChatFrame container, Configuration conf) {
      super(container, conf);
   }

   public void initGameBoardController(GamePlugin plugin) {
      // The controller gets no message listener; this panel registers as its piece and board
      // listener instead.
      controller=new SFBCadetGameBoardController(null, GUB.getGUB().getProperties(), plugin);
      controller.addPieceListener(this);
      controller.addBoardListener(this);
   }
   
   protected void postInit() {
      super.postInit();
   }
   
   class SetupRoomTimer implements ActionListener {
      String name;
      public SetupRoomTimer(String name) {
         this.name=name;
      }
      public void actionPerformed(ActionEvent e) {
         requestUserList(new SetupGameRunnable());
         // The timer repeats, but its first tick stops it and clears the field, so the user list
         // is requested once per timer.
         timer.stop();
         timer=null;
      }
      
   }
   
   public void setChannelName(String name) {
      super.setChannelName(name);
      if(!roomSetup) {
         // set up the room from the user list once the timer fires
         System.out.println("Room Setup Timer Activated");
         // Fires after 1000 ms.
         timer=new Timer(1000,new SetupRoomTimer(name));
         timer.setRepeats(true);
         timer.start();
      }
   }
   
   class SetupGameRunnable extends ChatPanel.UserListRunnable {
      public void run(List userList) {
         int numOfNicks=userList.size();
         String[] users=(String[])userList.toArray(new String[0]);
         if(users != null) {
            int count=users.length;
            
            GUB gubInstance=GUB.getGUB();
            boolean found=false;
            for(int i=0;i<users.length;i++) {
               if(gubInstance.canonicalizeUserName(users[i]).equals(gubInstance.getUserName())) {
                  found=true;
                  break;
               }
            }
            // The local user is counted even if absent from the list: an empty list gives 1 and
            // takes the scenario-setup path, while ["x"] without the local user gives 2 and takes
            // the observer path.
            if(!found) count++;
            numOfNicks=Math.max(numOfNicks,count);
         }
         if(numOfNicks == 0 && !GUB.getGUB().isWorkOffline()) {
            getGameBoard().setCurrentMode("Observer");
         } else if(numOfNicks <= 1) {
            JTabbedPane tabs=getTabsMain();
            tabs.addTab(SFBCadetScenarioSelectionPanel.SELECT_SCENARIO_TITLE,
                        new SFBCadetScenarioSelectionPanel((SFBCadetPlugin)getGamePlugin()));
            // Every tab except the newly appended scenario tab is disabled, and that tab is
            // selected, so a scenario is chosen first.
            for(int i=0;i<tabs.getTabCount()-1;i++) {
               tabs.setEnabledAt(i,false);
            }
            tabs.setSelectedIndex(tabs.getTabCount()-1);
            getGameBoard().setCurrentMode(getGamePlugin().getInitialPlayerMode());
         } else {
            getGameBoard().setCurrentMode("Observer");
            ((SFBCadetGameBoard)getGameBoard()).markInitialized();
            setupFloatingWindows();
            // Removes the message panel that initFloatingWindows added when the chat area is
            // hidden.
            if (!getGameBoard().isChatAreaShown()) {
               removeMessagePanel();
            }
         }
      }
   }

   protected void initFloatingWindows() {
      // Deferred to the event thread; it only adds the message panel, so the full floating-window
      // setup waits for setupFloatingWindows.
      SwingUtilities.invokeLater( new Runnable() {
         public void run() {
            if (!getGameBoard().isChatAreaShown()) {
               addMessagePanel();
            }
            
         }   
      });
   }
   
   public void setupFloatingWindows() {
      // Runs the base floating-window setup that this class's initFloatingWindows override skips.
      super.initFloatingWindows();
   }

   public void showEaf(GamePieceAttributes attribs,boolean selectOnly,boolean bringToFront) {
      // With EAS off, no EAF window is shown.
      if(((SFBCadetGameBoard)getGameBoard()).usesEas()) {
         super.showEaf(attribs,selectOnly,bringToFront);
      }
   }   
   protected void showEafTab(GamePieceAttributes attribs,boolean selectOnly,boolean bringToFront) {
      showPanel(attribs,selectOnly,bringToFront,
                new GamePanel.PanelAction(this,null) {
                   public String getTitle(String owner) {
                      // A title is "My" when the owner equals the local user name and "Opponent"
                      // otherwise.
                      if (owner.equals(GUB.getGUB().getUserName())) {
                         return "My EAFs (" + owner + ")";
                      } else {
                         return "Opponent EAFs (" + owner + ")";
                      }
                   }
                   public JComponent createComponent(GamePlugin plugin,boolean local) {
                      return new SFBCadetMultishipEafPanel((SFBCadetPlugin)plugin,local);
                   }
                   public TabWindow createContainer(String title, JComponent comp) {
                      return new GamePanel.MultiPieceJPanel(SFBCadetGamePanel.this,getTabsMain(),title,comp);
                   }
                   public HashMap getHash() {
                      // Tab and dialog forms share the same eafs map.
                      return eafs;
                   }   
                });
   }
   protected void showEafDialog(GamePieceAttributes attribs,boolean selectOnly,boolean bringToFront) {
      String windowName;
      if (attribs.isLocal()) {
         windowName = "MyEaf";
      } else {
         // Each opponent gets a distinct window name, "OppEaf" followed by the board's EAF number
         // for that owner.
         windowName = "OppEaf" + ((SFBGameBoard) getGameBoard()).getOpponentEafNumber(attribs.getOwner());
      }
      showPanel(attribs,selectOnly,bringToFront,
                new GamePanel.PanelAction(this,windowName) {
                   public String getTitle(String owner) {
                      if (owner.equals(GUB.getGUB().getUserName())) {
                         return "My EAFs (" + owner + ") - " + getChannelName();
                      } else {
                         return "Opponent EAFs (" + owner + ") - " + getChannelName();
                      }
                   }
                   public JComponent createComponent(GamePlugin plugin,boolean local) {
                      return new SFBCadetMultishipEafPanel((SFBCadetPlugin)plugin, local);
                   }
                   public TabWindow createContainer(String title, JComponent comp) {
                      GamePanel.MultiPiecePanelFrame win = new GamePanel.MultiPiecePanelFrame(SFBCadetGamePanel.this, title,comp,name);
                      win.setIconImage(eafImage);
                      return win;
                   }
                   public HashMap getHash() {
                      return eafs;
                   }   
                });
   }
}
