/*
 * Runs a touch game on Android in which each scanned Wi‑Fi access point becomes a creature that
 * the player can catch, fight with or heal. draw() renders one of five screens chosen by
 * gameState, and each init*State method rebuilds the shared buttons list and sets gameState, so
 * screens change only through those methods. mousePressed runs the Action of a touched button, and
 * those actions drive the flow: wander, choose a fighter, fight, recover, and a message screen
 * that moves on to nextGameState. updateScan rebuilds wildWifimons from WifiManager results, while
 * saveGame and loadGame keep ownedWifimons in a text file.
 */
package processing.test.wifimonster;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;

public class wifiMonster extends PApplet {



PImage banner;
WifiManager mainWifiObj;

//main data structures
List<ScanResult> results;
/**
 * Callback run by a Button when it is touched; the anonymous classes below capture the sketch's
 * fields and change state through them.
 */
interface Action
{
	void doIt();
}
ArrayList<Wifimon> wildWifimons = new ArrayList<Wifimon>();
ArrayList<Wifimon> ownedWifimons = new ArrayList<Wifimon>();
ArrayList<Button> buttons = new ArrayList<Button>();
int frame=0;
/**
 * Seven sprite layers with four variants each; every Wifimon sprite stacks one variant per layer,
 * so these must be loaded before any Wifimon is built.
 */
PImage[][] limbs = new PImage[7][4];
int gameState; //0 = wander; 1 = choice;
/**
 * Read only by the message screen's ok button to pick the screen that follows.
 */
int nextGameState=0; //state to go to next
/**
 * BSSID of the network the device is joined to; a wild Wifimon with this BSSID is caught at once
 * instead of fought.
 */
String currentBSSID = "";
/**
 * Index into ownedWifimons of the fighter used in choice, fight and recover.
 */
int chosenFighter = 0;
boolean fingerUp = true;
String logA = "";
/**
 * Starts at 1000 and is multiplied by 0.99 each frame until it reaches 5, which takes about 527
 * frames.
 */
float recoverTime = 0;
/**
 * Strength of the fighter's own access point, from 0 to 1, refreshed every tenth frame.
 */
float signal = 0;

public void setup()
{
  orientation(PORTRAIT);
  banner = loadImage("banner01.png");
  // The limbs and the save file come first because loadGame builds Wifimon objects whose
  // constructor draws from limbs.
  for(int i=0; i<limbs.length; i++)
  {
    for(int j=0; j<limbs[i].length; j++)
      limbs[i][j] = loadImage("limb"+nf(i, 2)+"_"+nf(j, 2)+".png");
  }
  loadGame();
  // The Wi‑Fi service must be set before updateScan, or the scan throws and is only printed.
  mainWifiObj = (WifiManager) getSystemService(WIFI_SERVICE);
  updateScan();
  initWanderState();
  textSize(14);
}

public void draw()
{
  if(gameState==0) wanderState();
  if(gameState==1) choiceState();
  if(gameState==2) fightState();
  if(gameState==3) messageState();
  if(gameState==4) recoverState();
  frame++;
}

/*
State 0: wander
The person walks around and generate a pseudo awareness of the wifi signal. It is then possible to catch wifimons.
*/
public void initWanderState()
{
  updateScan(); 
  buttons = new ArrayList<Button>(); 
  // Button 0 rescans; buttons 1 to 6 act on wild rows 0 to 5, which is why wanderState uses index
  // i+1 for row i.
  buttons.add(new Button(new PVector(10, 170), new PVector(width-20, 40), "scan for wild Wifimons", new Action()
  { public void doIt() { updateScan(); } } ));
  for(int i=0; i<6; i++)
    buttons.add(new Button(new PVector(width-100, i*40+10+245-20), new PVector(90, 25), "", new WildInteract(i)));
  gameState=0;
} 
public void wanderState()
{
  background(16, 80, 5);
  image(banner, 0, 0);
  for(int i=0; i<buttons.size(); i++)
  {
    buttons.get(i).draw();
  }
  // Button.draw leaves text centred, so left alignment is set again after the buttons are drawn.
  textAlign(LEFT);
  for(int i=0; i<6; i++)
  {
    // Rows with no Wifimon hide their button so testButton ignores touches there.
    if(i<wildWifimons.size())
    {
      image(wildWifimons.get(i).pic, 5, i*40+10+250-30);
      if(wildWifimons.get(i).BSSID.equals(currentBSSID)) fill(0, 255, 0);
      else fill(160, 160, 0);
      text(wildWifimons.get(i).name, 50, i*40+0+245);
      text("level "+wildWifimons.get(i).level, 50, i*40+15+245);
      // The label follows the same rule WildInteract uses: catch when the row is the joined
      // network, otherwise fight.
      if(wildWifimons.get(i).BSSID.equals(currentBSSID)) buttons.get(i+1).label = "catch";
      else buttons.get(i+1).label = "fight";
      buttons.get(i+1).hidden = false;
    }
    else
    {
      buttons.get(i+1).hidden = true;
    }
  }
  fill(255);
  text(logA, 10, height-60, width-20, 60);
  // The plural s appears only above one, so both zero and one read "Wifimon".
  text("You own "+ownedWifimons.size()+" Wifimon"+(ownedWifimons.size()>1?"s":""), 10, height-35, width-20, 20);
}

/*
State 1: choice
the player choose the wifimon to fight with.
*/

public void initChoiceState()
{
  chosenFighter=0;
  buttons = new ArrayList<Button>();
  if(ownedWifimons.size()>0)
  {
    if(ownedWifimons.size()>1)
    {
      buttons.add(new Button(new PVector(10, 50), new PVector(width-20, 40), "next Wifimon", new Action()
      {
        // Cycles through the owned list; with three owned the index goes 0, 1, 2, 0.
        public void doIt() { chosenFighter= (chosenFighter+1)%ownedWifimons.size(); }
      }));
    }
    buttons.add(new Button(new PVector(10, 300), new PVector(width-20, 40), "do the fight !", new Action()
    {
      public void doIt() { initFightState(); }
    }));
  }
  else
  {
    buttons.add(new Button(new PVector(10, 170), new PVector(width-20, 40), "You don't have any Wifimon yet to fight with.", new Action()
    {
      public void doIt() { initWanderState(); }
    }));
  }
  gameState=1;
}
public void choiceState()
{
  background(16, 5, 80);
  fill(255);
  if(chosenFighter<ownedWifimons.size())
  {
    text("Choose a Wifimon to fight with.", 10, 100, width-20, 30);
    // Draws the 32 pixel sprite at double size, centred: its left edge is width/2 - 32.
    image(ownedWifimons.get(chosenFighter).pic, floor(width/2.0f-ownedWifimons.get(chosenFighter).pic.width*2.0f/2.0f), 170, ownedWifimons.get(chosenFighter).pic.width*2, ownedWifimons.get(chosenFighter).pic.height*2);
    noStroke();
    fill(0, 255, 0);
    // The life bar is as many pixels wide as the fighter has life and is centred on the screen.
    rect(width/2.0f-ownedWifimons.get(chosenFighter).life/2.0f, 145, ownedWifimons.get(chosenFighter).life, 10);
    text(ownedWifimons.get(chosenFighter).name, 10, 245, width-20, 30);
    text("level "+ownedWifimons.get(chosenFighter).level, 10, 260, width-20, 30);
  }
  for(int i=0; i<buttons.size(); i++)
  {
    buttons.get(i).draw();
  }

}

/*
State 2*: fight state
The fight between one fighter and one opponent.
Possible actions: attack, claim recover because of low life, escape, catch (if lows life)
When killed, switch back to menu.
*/
public void initFightState()
{
  buttons = new ArrayList<Button>();
  String attackName = "attack";
  // capacities counts the dash-separated parts of the capabilities string, so under 2 gives ping,
  // over 5 gives DDoS, and anything else gives attack.
  if(ownedWifimons.get(chosenFighter).capacities<2) attackName = "ping";
  if(ownedWifimons.get(chosenFighter).capacities>5) attackName = "DDoS";
  buttons.add(new Button(new PVector(10, 350), new PVector(width/2.0f-20, 25), attackName, new Action()
	  {
	    public void doIt() { 
		  logA = "Attack !";
		  // Both sides take floor(random(level+2)) damage, which for an opponent of level 3 is 0
		  // to 4; checkDeath then decides whether the fight ends.
		  ownedWifimons.get(chosenFighter).life-= floor(random(opponent.level+2));
		  opponent.life-= floor(random(ownedWifimons.get(chosenFighter).level+2));
		  checkDeath();
		}
	  }));
  buttons.add(new Button(new PVector(10, 400), new PVector(width/2.0f-20, 25), "recover", new Action()
	  {
	    public void doIt() {
		  // Recover switches screen first and then lets the opponent strike; if that kills the
		  // fighter, checkDeath replaces the recover screen with the message screen.
		  initRecoverState();
		  ownedWifimons.get(chosenFighter).life-= floor(random(opponent.level)+1);
		  checkDeath();
		}
	  }));
  buttons.add(new Button(new PVector(width/2.0f+10, 350), new PVector(width/2.0f-20, 25), "escape", new Action()
	  {
	    public void doIt() { logA = "You escaped"; initWanderState(); saveGame(); }
	  }));
  buttons.add(new Button(new PVector(width/2.0f+10, 400), new PVector(width/2.0f-20, 25), "catch", new Action()
	  {
	    public void doIt() {
	      // Catching first costs the fighter a hit; the attempt runs only if checkDeath left the
	      // fight screen in place.
	      ownedWifimons.get(chosenFighter).life-= floor(random(opponent.level+2));
		  checkDeath();
		  if(gameState==2) {
  	        // The level is halved in integer maths, so a level 5 fighter rolls random(2) and
  	        // succeeds only against an opponent with under 2 life.
  	        if(random(ownedWifimons.get(chosenFighter).level/2)>opponent.life) {
		      logA = "You successfully caught "+opponent.name+ ".";
              opponent.life+= ownedWifimons.get(chosenFighter).level;
              // The caught opponent is shown on the message screen, and ok leads back to wander.
              ownedWifimons.add(opponent); showed = opponent; nextGameState=0; initMessageState(); saveGame(); }
		    else { logA = "The catching process on "+opponent.name+" timed out, you failed."; }
	      }
	    }
	  }));
  logA = "A wild "+opponent.name+ " appears !";
  gameState=2;
}
/**
 * Called after every damage step; a dead fighter is removed from the list, and the game goes next
 * to the choice screen if others remain, or to wander if none do.
 */
public void checkDeath()
{
  // A fighter that dies here leaves state 2 or 4 for the message state 3, so the opponent block
  // below raises no level when both die and adds its message to the fighter's.
  if(chosenFighter<ownedWifimons.size() && ownedWifimons.get(chosenFighter).life<=0)
        { logA = ownedWifimons.get(chosenFighter).name+ " died."; showed = ownedWifimons.get(chosenFighter); ownedWifimons.remove(chosenFighter); nextGameState=(ownedWifimons.size()>0)?1:0; initMessageState(); saveGame(); }
  if(opponent !=null && opponent.life<=0)
		{ logA = (gameState==3? logA+" " : "") + opponent.name + " died."; if(gameState!=3){ ownedWifimons.get(chosenFighter).level++; logA += " "+ownedWifimons.get(chosenFighter).name +" is now level "+ownedWifimons.get(chosenFighter).level+"."; showed = ownedWifimons.get(chosenFighter); } nextGameState=0; initMessageState(); saveGame(); }
}
public void fightState()
{
    background(80, 32, 5);
	for(int i=0; i<buttons.size(); i++)
	{
	  buttons.get(i).draw();
	}
	text(logA, 10, 30, width-20, 60);
	
	pushMatrix();
	// The fighter is drawn at one third of the width and the opponent at two thirds, each with a
	// life bar 30 pixels above its sprite.
	translate(floor(width/3.0f), 200);
	image(ownedWifimons.get(chosenFighter).pic, 0, 0);
  noStroke();
  fill(0, 255, 0);
  rect(-20, -30, ownedWifimons.get(chosenFighter).life, 10);
	popMatrix();
	pushMatrix();
	translate(floor(width*2.0f/3.0f), 150);
	image(opponent.pic, 0, 0);
  noStroke();
  fill(0, 255, 0);
  rect(-20, -30, opponent.life, 10);
	popMatrix();
}

/*
State 3: message
After a fight, display lines on screen; then go to the menu.
*/

public void initMessageState()
{
	buttons = new ArrayList<Button>();
	buttons.add(new Button(new PVector(10, height-100), new PVector(width-20, 50), "ok", new Action()
	  {
	    public void doIt() { 
		  // Any nextGameState other than 0 to 3 leaves the ok button doing nothing.
		  if(nextGameState==0) initWanderState();
		  else if(nextGameState==1) initChoiceState();
		  else if(nextGameState==2) initFightState();
		  else if(nextGameState==3) initMessageState();
		}
	  }));
	gameState=3;
}

/**
 * Sprite shown on the message screen; it keeps its last value between messages.
 */
Wifimon showed;
public void messageState()
{
    background(5, 32, 80);
	for(int i=0; i<buttons.size(); i++)
	{
	  buttons.get(i).draw();
	}
	if(showed!=null) image(showed.pic, floor(width/2.0f-showed.pic.width*2.0f/2.0f), floor(height/2.0f-showed.pic.height*2.0f/2.0f), showed.pic.width*2, showed.pic.height*2);
	text(logA, 10, 30, width-20, 60);
}
/*
State 4: recover
Recover near the wifi source of the chosen fighter.
*/
public void initRecoverState()
{
	buttons = new ArrayList<Button>();
	recoverTime = 1000;
	signal = 0;
	logA = "Move close to the "+ownedWifimons.get(chosenFighter).name+ " wifi source to recover more life.";
	gameState=4;
}
public void recoverState()
{
	// Scans only every tenth frame; between scans the last signal value keeps healing.
	if(frame%10==0)
	{
		mainWifiObj.startScan();
		results = mainWifiObj.getScanResults();  
		for(int i=0; i<results.size(); i++)
		{
			ScanResult thisResult = results.get(i);
			if(thisResult.BSSID.equals(ownedWifimons.get(chosenFighter).BSSID))
			{
			  // Maps the RSSI from 0 to -200 dBm onto 1 to 0; at -50 the signal is 0.75, which
			  // adds 0.025 life per frame.
			  signal = map(thisResult.level, 0, -200, 1.0f, 0.0f);
			}
		}
	}
	ownedWifimons.get(chosenFighter).life+= signal/30.0f;
	// The check runs before the decay; after initFightState this frame still draws the recover
	// screen once.
	if(recoverTime<=5) { logA = "recovering done"; initFightState(); }
	recoverTime*= 0.99f;
	background(32, 5, 80);
	fill(0, 255, 0);
	rect(width/2-ownedWifimons.get(chosenFighter).life/2.0f, 140, ownedWifimons.get(chosenFighter).life, 10);
	fill(255);
	text(logA, 10, 30, width-20, 60);
	text("time", width*1/3, 175);
	text("signal", width*2/3, 175);
  noStroke();
  fill(255, 255, 0);
  // The time bar shrinks to zero height as recoverTime nears 5.
  rect(width*1/3-20, 200, 20, recoverTime-5);
  fill(0, 255, 255);
  // The signal bar is scaled by a random 0.8 to 1.2 each frame so it flickers.
  rect(width*2/3-20, 200, 20, signal*200*random(0.8f, 1.2f));
}

//===================
//GENERAL USER INPUT FRAMEWORK
//===================
public void mousePressed()
{    
  // fingerUp lets one touch trigger at most one action until mouseReleased.
  if(fingerUp)
  {
    fingerUp=false;
    int buttonPressed=-1;
    // If buttons overlap, the last one that matches wins.
    for(int i=0; i<buttons.size(); i++)
    { 
      if(testButton(buttons.get(i)))
      {
        buttonPressed=i;
      }
    }
    if(buttonPressed!=-1)
    {
      // The action runs after the loop because most actions replace the buttons list.
      buttons.get(buttonPressed).doIt();
    }

  }
}
public void mouseReleased() { fingerUp=true; }
public boolean testButton(Button button)
{
  // Hidden buttons never match, and the bounds include the edges.
  return (!button.hidden && mouseX>=button.pos.x && mouseY>=button.pos.y && mouseX<=button.pos.x+button.size.x && mouseY<=button.pos.y+button.size.y);
}

//===================
//WIFI STUFF
//===================

public void updateScan()
{
	// getScanResults returns the latest results the system holds, which need not be those of the
	// scan just requested.
	try
	{
	mainWifiObj.startScan();
	currentBSSID = mainWifiObj.getConnectionInfo().getBSSID();
	results = mainWifiObj.getScanResults(); 
	wildWifimons = new ArrayList<Wifimon>();
	// The first pass adds the joined network so that it fills the first wild row; the second adds
	// the rest. In both passes BSSIDs already owned are skipped.
	for(int i=0; i<results.size(); i++)
	{
	  ScanResult thisResult = results.get(i);
	  if( thisResult.BSSID.equals(currentBSSID) )
	  {
	    boolean found = false;
	    for(int j=0; j < ownedWifimons.size(); j++)
	    {
	      if(ownedWifimons.get(j).BSSID.equals(thisResult.BSSID))
	      {
	          found = true;
	      }
	    }
	    // The joined network's level maps 0 to -100 dBm onto 20 to 1, clamped to 1..20; at -60 dBm
	    // that is floor(8.6), which is 8. Each new Wifimon starts with 20 life.
	    if(!found) { wildWifimons.add(new Wifimon(thisResult.SSID, thisResult.BSSID, floor(constrain(map(thisResult.level, 0, -100, 20, 1), 1, 20)), 20, thisResult.capabilities.split("-").length)); }
	
	  }
	}
	for(int i=0; i<results.size(); i++)
	{
	  ScanResult thisResult = results.get(i);
	  if( !thisResult.BSSID.equals(currentBSSID) )
	  {
	    boolean found = false;
	    for(int j=0; j < ownedWifimons.size(); j++)
	    {
	      if(ownedWifimons.get(j).BSSID.equals(thisResult.BSSID))
	      {
	          found = true;
	      }
	    }
	    // Other networks map onto 20 to 0, clamped to 0..20; at -60 dBm that is 8, and at -100 or
	    // weaker it is 0.
	    if(!found) { wildWifimons.add(new Wifimon(thisResult.SSID, thisResult.BSSID, floor(constrain(map(thisResult.level, 0, -100, 20, 0), 0, 20)), 20, thisResult.capabilities.split("-").length)); }
	   }
	}
	}
	catch(Exception e)
	{
		// On an exception wildWifimons may hold only part of the scan.
		println(e);
	}
}
public void saveGame()
{
  try
  {
    // Writes five lines per owned Wifimon, in the order name, BSSID, level, life and capacities,
    // which loadGame reads back by offset.
    PrintWriter output = createWriter("wifimonSaveState.txt");
    for(int i=0; i<ownedWifimons.size(); i++)
    {
      output.println(ownedWifimons.get(i).name);
      output.println(ownedWifimons.get(i).BSSID);
      output.println(str(ownedWifimons.get(i).level));
	  output.println(str(ownedWifimons.get(i).life));
      output.println(str(ownedWifimons.get(i).capacities));
    }
    output.flush();
    output.close();
  }
  catch(Exception e)
  {
  }
}
public void loadGame()
{
  try
  {
    String[] saveState = loadStrings("wifimonSaveState.txt");
    // Only whole groups of five lines are read, so a partial record at the end is ignored; a parse
    // error keeps the records added before it.
    for(int i=0; i<floor(saveState.length / 5.0f); i++)
    {
      ownedWifimons.add(new Wifimon(saveState[i*5+0], saveState[i*5+1], Integer.parseInt(saveState[i*5+2]), Float.parseFloat(saveState[i*5+3]), Integer.parseInt(saveState[i*5+4])));
    }
  }
  catch(Exception e)
  {
	  println(e);
  }
}

class Wifimon
{
  String name;
  String BSSID;
  int level;
  float life;
  int capacities;
  PGraphics pic;
  
  Wifimon(String name, String BSSID, int level, float life, int capacities)
  {
    this.name=name; this.BSSID=BSSID; this.level=level; this.life=life; this.capacities=capacities;
	//BSSID hash -> sprite generation
	float uniqueNumber=0;
    for(int i=0; i<BSSID.length(); i++)
    {
      if((i-2)%3!=0) uniqueNumber+=BSSID.charAt(i)*i;
    }
    // The hue goes from 0 to 255 and tints the sprite below.
    int hue = floor(10.0f*uniqueNumber)%256;
    pic = createGraphics( 32, 32, JAVA2D );
    pic.beginDraw();
    for(int i=0; i<limbs.length; i++)
      pic.image(limbs[i][floor(uniqueNumber/(i+10))%limbs[i].length], 0, 0);
    // brightness() and color() are the sketch's own methods, so the sketch itself is switched to
    // HSB while the pixels are read.
    colorMode(HSB);
    for(int x=0; x<pic.width; x++)
    {
      for(int y=0; y<pic.width; y++)
      {
        int c = pic.get(x, y);
        if(alpha(c)>0)
        {
          // Only pixels with brightness exactly 99 or 137 are recoloured with the hue; other
          // opaque pixels are redrawn unchanged.
          if(brightness(c)==99) c=color(hue, 160, 128);
          if(brightness(c)==137) c=color(hue, 160, 160);
          pic.stroke(c);
          pic.point(x, y);
        }
      }
    
    }
    // RGB mode restores normal colours for the rest of the sketch.
    colorMode(RGB);
    pic.endDraw();
  }
}
/**
 * Action for wild row index; the index is checked against the list as it stands when the button is
 * pressed.
 */
class WildInteract implements Action
{
  int index;
  WildInteract(int index) { this.index=index; }
  public void doIt() { 
    if(index<wildWifimons.size()) {
      if(wildWifimons.get(index).BSSID.equals(currentBSSID)) {
        logA="You successfully caught "+wildWifimons.get(index).name+ ".";
        ownedWifimons.add(wildWifimons.get(index));
        // Rescanning drops the caught Wifimon from the wild list, since owned BSSIDs are skipped.
        updateScan();
        saveGame(); }
        else {
          // Sets the shared opponent that the fight screen and checkDeath read.
          opponent=wildWifimons.get(index);
          initChoiceState();
        }
    }
  }
}
/**
 * Null until a fight is started from the wander screen.
 */
Wifimon opponent;

class Button
{
	boolean hidden=false;
	PVector pos;
	PVector size;
	String label;
	Action action;
	
	Button(PVector pos, PVector size, String label, Action action)
	{
		this.pos = pos;
		this.size = size;
		this.label = label;
		this.action = action;
	}
	
	/**
	 * Leaves text alignment set to centre, which later text calls inherit.
	 */
	public void draw()
	{
		if(!hidden)
    {
      stroke(255);
      fill(0);
      rect(pos.x, pos.y, size.x, size.y);
      fill(255);
      textAlign(CENTER, CENTER);
      text(label, pos.x+size.x/2.0f, pos.y+size.y/2.0f);
    }
	}
	public void doIt()
	{
		action.doIt();
	}
}
    }
