/*
 * Checks the wifiMonster sketch end to end under Robolectric. Each test sets the fake radio
 * through Phone.radio, may write the save file first, and builds the activity with start. It then
 * presses screen points through Phone.touch and reads the sketch's fields, such as wildWifimons,
 * ownedWifimons, buttons, gameState and logA. Some tests call initFightState, initMessageState or
 * checkDeath themselves, to reach a state without the touches that would lead there.
 */
package processing.test.wifimonster;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.core.PVector;

/** Each job of shared/JOBS.md, then the rules they rest on, through the activity as the phone starts it. */
@RunWith(RobolectricTestRunner.class)
public class WifiMonsterTest {
  /**
   * Access points in Phone.radio's format. The star makes HOME the connected one.
   */
  static final String HOME = "*aa:00:00:00:00:01 -40 [ESS] Home", CAFE = "aa:00:00:00:00:02 -50 [ESS] Cafe";
  /**
   * MON shares its BSSID with the Mon that fight() saves, so the scan leaves it out as owned.
   */
  static final String MON = "bb:00:00:00:00:09 0 [ESS] Mon";
  final File saveFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "wifimonSaveState.txt");
  wifiMonster game;

  /**
   * The radio is set before the activity is built, so the scan at start already sees these access
   * points.
   */
  void start(String... accessPoints) {
    Phone.radio(Arrays.asList(accessPoints));
    game = Robolectric.buildActivity(wifiMonster.class).setup().get();
  }

  void save(String... lines) throws IOException { Files.write(saveFile.toPath(), Arrays.asList(lines)); }

  /** Starts on the fight screen: Mon, saved with this level and life, against Cafe (level 10). */
  void fight(String level, String life) throws IOException {
    // Five lines per Wifimon, in the layout that catchTakesTheConnectedAccessPoint shows the game
    // writing.
    save("Mon", "bb:00:00:00:00:09", level, life, "1");
    start(CAFE, MON);
    // With no access point connected, this point opens the choice screen, as
    // choiceWithNoneOwnedLeadsBack shows.
    touch(270, 245);
    // The choice screen's lower button. In nextWifimonWraps, 160,70 is "next Wifimon", so this one
    // is "do the fight !".
    touch(160, 320);
  }

  /** Starts on the choice screen against Cafe, with A and B saved at this level. */
  void choose(String level) throws IOException {
    save("A", "bb:00:00:00:00:01", level, "20", "1", "B", "bb:00:00:00:00:02", level, "20", "1");
    start(CAFE);
    touch(270, 245);
  }

  void touch(float x, float y) { Phone.touch(game, x, y); }

  static List<String> names(List<wifiMonster.Wifimon> wifimons) {
    return wifimons.stream().map(w -> w.name).collect(Collectors.toList());
  }

  List<String> labels() { return game.buttons.stream().map(b -> b.label).collect(Collectors.toList()); }

  @Test
  public void startShowsTheWanderScreen() {
    start(HOME, CAFE);
    Phone.frames(2);
    Bitmap screen = Phone.screen(game);
    // Probed two frames in, so draw has painted the wander screen.
    assertEquals(Color.rgb(16, 80, 5), screen.getPixel(5, 165));
    assertEquals(Color.rgb(230, 180, 40), screen.getPixel(160, 80));
    assertEquals(Arrays.asList("Home", "Cafe"), names(game.wildWifimons));
    assertEquals(Arrays.asList("scan for wild Wifimons", "catch", "fight"), labels().subList(0, 3));
    assertTrue(game.buttons.get(3).hidden);
  }

  @Test
  public void scanButtonRescans() {
    start(CAFE);
    // The radio changes after start, so only the scan button at 160,190 brings Home into the list.
    Phone.radio(Arrays.asList(HOME, CAFE));
    touch(160, 190);
    assertEquals(Arrays.asList("Home", "Cafe"), names(game.wildWifimons));
  }

  @Test
  public void scanPutsTheConnectedOneFirstMapsLevelsAndLeavesOutOwned() throws IOException {
    save("Owned", "aa:00:00:00:00:05", "3", "20", "1");
    start("aa:00:00:00:00:03 0 [ESS] Near", "aa:00:00:00:00:04 -150 [ESS] Far", "aa:00:00:00:00:05 -10 [ESS] Owned",
        "*aa:00:00:00:00:06 -120 [ESS] Linked");
    assertEquals(Arrays.asList("Linked", "Near", "Far"), names(game.wildWifimons));
    // The level follows the signal: 0 gives 20 and -150 gives 0. The connected one at -120 gets 1.
    assertEquals(Arrays.asList(1, 20, 0), game.wildWifimons.stream().map(w -> w.level).collect(Collectors.toList()));
  }

  @Test
  public void catchTakesTheConnectedAccessPoint() throws IOException {
    start(HOME, CAFE);
    touch(270, 245);
    assertEquals(Arrays.asList("Home"), names(game.ownedWifimons));
    assertEquals(Arrays.asList("Cafe"), names(game.wildWifimons));
    // Life is written as a float, "20.0". The level of 12 comes from HOME's -40 signal.
    assertEquals(Arrays.asList("Home", "aa:00:00:00:00:01", "12", "20.0", "1"), Files.readAllLines(saveFile.toPath()));
  }

  @Test
  public void choiceWithNoneOwnedLeadsBack() {
    start(CAFE);
    touch(270, 245);
    assertEquals(Arrays.asList("You don't have any Wifimon yet to fight with."), labels());
    // On this screen the lone button covers 160,190, the same point as the wander screen's scan
    // button.
    touch(160, 190);
    assertEquals(0, game.gameState);
  }

  @Test
  public void nextWifimonWraps() throws IOException {
    choose("1");
    assertEquals(Arrays.asList("next Wifimon", "do the fight !"), labels());
    touch(160, 70);
    // With A and B owned, the index goes 0, 1 and then wraps back to 0.
    assertEquals(1, game.chosenFighter);
    touch(160, 70);
    assertEquals(0, game.chosenFighter);
  }

  @Test
  public void attackHurtsBothSidesWithinTheirLevels() throws IOException {
    fight("3", "100");
    assertEquals(Arrays.asList("ping", "recover", "escape", "catch"), labels());
    // The fight buttons sit at 80,360 (ping), 80,410 (recover), 250,360 (escape) and 250,410
    // (catch).
    touch(80, 360);
    float fighterLife = game.ownedWifimons.get(0).life, opponentLife = game.opponent.life;
    // Each bound is the attacker's level plus one. Cafe at 10 takes at most 11 from Mon. Mon at 3
    // takes at most 4 from Cafe's 20.
    assertTrue(fighterLife >= 100 - 11 && fighterLife <= 100);
    assertTrue(opponentLife >= 20 - 4 && opponentLife <= 20);
    assertEquals(2, game.gameState);
  }

  @Test
  public void attackNameFollowsCapacities() throws IOException {
    fight("1", "20");
    int[] capacities = {2, 5, 6};
    String[] names = {"attack", "attack", "DDoS"};
    for (int i = 0; i < capacities.length; i++) {
      game.ownedWifimons.get(0).capacities = capacities[i];
      // Rebuilding the fight screen reads capacities again: 2 and 5 give "attack", 6 gives "DDoS".
      game.initFightState();
      assertEquals(names[i], game.buttons.get(0).label);
    }
  }

  @Test
  public void fighterDeathRemovesItAndLeadsToChoiceOrWander() throws IOException {
    choose("1");
    touch(160, 320);
    // Life is set by hand and checkDeath is called directly. While B remains, the message state 3
    // leads on to state 1; once none remain, it leads to 0.
    game.ownedWifimons.get(0).life = 0;
    game.checkDeath();
    assertEquals(Arrays.asList("B"), names(game.ownedWifimons));
    assertEquals(3, game.gameState);
    assertEquals(1, game.nextGameState);
    // Re-enters the fight with B without going through the message's OK button.
    game.initFightState();
    game.ownedWifimons.get(0).life = 0;
    game.checkDeath();
    assertEquals(0, game.ownedWifimons.size());
    assertEquals(0, game.nextGameState);
  }

  @Test
  public void opponentDeathLevelsUpOnlyTheFighter() throws IOException {
    choose("3");
    touch(160, 320);
    game.opponent.life = 0;
    game.checkDeath();
    // Only A, the fighter, goes from 3 to 4. B stays at 3, as checked below.
    assertEquals("Cafe died. A is now level 4.", game.logA);
    assertEquals(3, game.gameState);
    game.initFightState();
    game.ownedWifimons.get(0).life = 0;
    game.checkDeath();
    // Cafe's life is still 0, so both deaths are logged.
    assertEquals("A died. Cafe died.", game.logA);
    assertEquals(Arrays.asList("B"), names(game.ownedWifimons));
    assertEquals(3, game.ownedWifimons.get(0).level);
  }

  @Test
  public void catchInAFightTakesAWeakOpponent() throws IOException {
    fight("100", "1000");
    // A tiny positive life keeps Cafe alive but weak.
    game.opponent.life = 1e-30f;
    touch(250, 410);
    assertEquals(Arrays.asList("Mon", "Cafe"), names(game.ownedWifimons));
    assertEquals(3, game.gameState);
    // Ten lines make two records of five: Mon and the caught Cafe.
    assertEquals(10, Files.readAllLines(saveFile.toPath()).size());
  }

  @Test
  public void levelOneFighterNeverCatches() throws IOException {
    fight("1", "1000");
    // The same nearly dead opponent as above, yet a level 1 fighter still fails.
    game.opponent.life = 1e-30f;
    touch(250, 410);
    assertEquals(1, game.ownedWifimons.size());
    assertEquals("The catching process on Cafe timed out, you failed.", game.logA);
  }

  @Test
  public void escapeLeadsBackAndSaves() throws IOException {
    fight("1", "20");
    // Deleted first, so the exists check below can only pass if escape wrote the file.
    saveFile.delete();
    touch(250, 360);
    assertEquals(0, game.gameState);
    assertEquals("You escaped", game.logA);
    assertTrue(saveFile.exists());
  }

  @Test
  public void recoverAddsLifeBySignalThenGoesBackToTheFight() throws IOException {
    fight("1", "20");
    touch(80, 410);
    assertEquals(4, game.gameState);
    float hurt = game.ownedWifimons.get(0).life;
    // 100 frames are 1.6 s of looper time. The 500 frames below are a further 8 s.
    Phone.frames(100);
    assertTrue(game.ownedWifimons.get(0).life > hurt + 2);
    Phone.frames(500);
    assertEquals(2, game.gameState);
  }

  @Test
  public void okGoesToTheNextGameState() {
    start(CAFE);
    game.nextGameState = 1;
    // Builds the message screen directly. Its OK button covers 160,395.
    game.initMessageState();
    touch(160, 395);
    assertEquals(1, game.gameState);
  }

  @Test
  public void ownedWifimonsComeBackAtTheNextStart() {
    start(HOME);
    touch(270, 245);
    // A new activity reads the file that the catch wrote. The radio is now empty.
    start();
    assertEquals(Arrays.asList("Home"), names(game.ownedWifimons));
    assertEquals(12, game.ownedWifimons.get(0).level);
  }

  @Test
  public void loadIgnoresATrailingRecordAndAMissingFile() throws IOException {
    // The second record has only two of its five lines, so only A loads.
    save("A", "bb:00:00:00:00:01", "1", "20", "1", "B", "bb:00:00:00:00:02");
    start();
    assertEquals(Arrays.asList("A"), names(game.ownedWifimons));
    saveFile.delete();
    start();
    assertEquals(0, game.ownedWifimons.size());
  }

  @Test
  public void spritesDifferByBssid() {
    start(HOME, CAFE);
    PGraphics home = game.wildWifimons.get(0).pic, cafe = game.wildWifimons.get(1).pic;
    int differ = 0;
    for (int x = 0; x < home.width; x++)
      for (int y = 0; y < home.height; y++) if (home.get(x, y) != cafe.get(x, y)) differ++;
    assertTrue(differ > 0);
  }

  @Test
  public void greysOf99And137TakeTheBssidHue() {
    start();
    // A 32x32 image whose first three pixels are greys 99, 137 and 100. It replaces every limb
    // layer.
    PGraphics limb = game.createGraphics(32, 32, wifiMonster.JAVA2D);
    int[] greys = {99, 137, 100};
    for (int x = 0; x < greys.length; x++) {
      limb.stroke(game.color(greys[x], greys[x], greys[x]));
      limb.point(x, 0);
    }
    for (PImage[] layer : game.limbs) Arrays.fill(layer, limb);
    wifiMonster.Wifimon a = game.new Wifimon("a", "aa:00:00:00:00:01", 1, 20, 1);
    wifiMonster.Wifimon b = game.new Wifimon("b", "aa:00:00:00:00:02", 1, 20, 1);
    // After recolouring, grey 99 has a brightness of 128 and grey 137 a brightness of 160. The
    // stub's brightness is the largest channel. Grey 100 stays as it was.
    assertEquals(128, game.brightness(a.pic.get(0, 0)), 0);
    assertEquals(160, game.brightness(a.pic.get(1, 0)), 0);
    assertNotEquals(a.pic.get(0, 0), b.pic.get(0, 0));
    assertEquals(game.color(100, 100, 100), a.pic.get(2, 0));
  }

  @Test
  public void oneTouchFiresTheLastVisibleButtonHitUntilTheFingerLifts() {
    start();
    int[] fired = new int[3];
    game.buttons = new ArrayList<>(Arrays.asList(
        game.new Button(new PVector(0, 0), new PVector(100, 100), "a", () -> fired[0]++),
        game.new Button(new PVector(50, 50), new PVector(100, 100), "b", () -> fired[1]++),
        game.new Button(new PVector(0, 0), new PVector(300, 300), "hidden", () -> fired[2]++)));
    game.buttons.get(2).hidden = true;
    // (75,75) lies in a and b and fires only b, the later one. (150,150) is on b's far corner and
    // fires b.
    touch(75, 75);
    touch(150, 150);
    // This fires a. The first bare mousePressed fires a again at the same point. The second does
    // nothing, since no release came between. The hidden button covers every point yet never
    // fires.
    touch(0, 0);
    game.mousePressed();
    game.mousePressed();
    assertArrayEquals(new int[] {2, 2, 0}, fired);
  }
}
