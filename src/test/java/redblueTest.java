/*
 * Plays one shared running redblue sketch through ordered tests, so each test starts from the
 * board the previous one left. The sketch's text() is overridden to record every drawn string in
 * shown. press and arrow post key releases through the sketch's event queue, then wait two frames
 * so they are handled. Tests read the sketch's fields directly: player positions, game_states
 * codes (0 free, 1 red, 2 blue), color_map and score percentages.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.*;
import org.junit.jupiter.api.*;
import processing.core.PApplet;
import processing.event.KeyEvent;

// plays the real sketch under xvfb: keys go through processing's own event queue
@Timeout(60)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class redblueTest {

  /**
   * synchronized because text() runs on the sketch's thread while tests read it; the linked set
   * keeps first-draw order and drops repeats, which the card check relies on.
   */
  static Set<String> shown = Collections.synchronizedSet(new LinkedHashSet<String>());
  static redblue app;

  @BeforeAll
  static void start() throws Exception {
    // the sketch itself, only noting each text it draws
    app = new redblue() {
      public void text(String s, float x, float y) {
        shown.add(s);
        super.text(s, x, y);
      }
    };
    // runSketch starts its own thread, so waiting two frames ensures setup has run before any
    // field is read.
    PApplet.runSketch(new String[] { "redblue" }, app);
    frames(2);
  }

  static void frames(int k) throws Exception {
    // target is relative to the current count, so k counts frames from now.
    int target = app.frameCount + k;
    while (app.frameCount < target) Thread.sleep(5);
  }

  static void press(char key, int code) throws Exception {
    // only a RELEASE is posted, so the sketch must act on key release.
    app.postEvent(new KeyEvent(null, System.currentTimeMillis(), KeyEvent.RELEASE, 0, key, code));
    frames(2);
  }

  static void press(char key) throws Exception { press(key, 0); }
  /**
   * a key of CODED tells the sketch to read code, such as LEFT or UP.
   */
  static void arrow(int code) throws Exception { press((char) PApplet.CODED, code); }

  // {red x, red y, blue x, blue y}
  static List<Integer> players() {
    return List.of(app.player_x, app.player_y, app.player2_x, app.player2_y);
  }

  static int owned_by(int who) {
    int count = 0;
    for (int[] column : app.game_states) for (int s : column) if (s == who) count++;
    return count;
  }

  static void assert_fresh_board() {
    int n = app.num_squares;
    assertTrue(List.of(4, 5, 8, 10).contains(n));
    assertEquals(List.of(n-1, n-1, 0, 0), players());
    assertEquals(1, app.game_states[n-1][n-1]);
    assertEquals(2, app.game_states[0][0]);
    assertEquals(n*n - 2, owned_by(0));
    for (int i = 0; i < n; i++) for (int j = 0; j < n; j++) if (app.game_states[i][j] == 0) {
      int c = app.color_map[i][j];
      // free squares must be grey: equal channels, each at least 125.
      assertTrue(app.red(c) == app.green(c) && app.green(c) == app.blue(c) && app.red(c) >= 125);
    }
  }

  @Test @Order(1)
  void start_on_grey_board_in_opposite_corners() {
    assert_fresh_board();
  }

  @Test @Order(2)
  void intro_shows_five_cards_then_opens_play() throws Exception {
    // keys during the intro must be ignored, leaving both players at their corners.
    arrow(PApplet.LEFT);
    press('d');
    assertEquals(0, app.first_state);
    int n = app.num_squares;
    assertEquals(List.of(n-1, n-1, 0, 0), players());
    while (app.first_state == 0) frames(1);
    assertTrue(app.frameCount >= 300);
    assertEquals(List.of("RED MOVES", "USING", "ARROW KEYS", "BLUE MOVES", "WASD KEYS",
      "CAPTURE", "ALL", "SPACES", "YOU CANNOT", "RECLAIM YOUR", "OWN SPACES", "GO!"), new ArrayList<>(shown));
  }

  @Test @Order(3)
  void blue_wins_past_half_then_new_round() throws Exception {
    int[][] old_map = app.color_map;
    int n = app.num_squares;
    // sweep row after row until blue holds more than half
    for (int step = 1; step <= n*n && app.winner_state == 0; step++) press(step % n == 0 ? 's' : 'd');
    assertEquals(2, app.winner_state);
    assertTrue(owned_by(2) > n*n/2);
    List<Integer> at_win = players();
    // after a win, input is ignored.
    press('d');
    arrow(PApplet.UP);
    assertEquals(at_win, players());
    frames(4);
    assertTrue(shown.contains("BLUE"));
    while (app.color_map == old_map) frames(1);
    frames(2);
    assertEquals(0, app.winner_state);
    assert_fresh_board();
  }

  @Test @Order(4)
  void red_moves_with_arrows_wraps_and_cannot_step_back() throws Exception {
    int n = app.num_squares;
    arrow(PApplet.RIGHT);
    // RIGHT from x = n-1 wraps to 0.
    assertEquals(List.of(0, n-1), players().subList(0, 2));
    assertEquals(1, app.game_states[0][n-1]);
    // LEFT would re-enter red's own start square, so red stays put.
    arrow(PApplet.LEFT);
    assertEquals(List.of(0, n-1), players().subList(0, 2));
    arrow(PApplet.UP);
    assertEquals(List.of(0, n-2), players().subList(0, 2));
    // start square, (0, n-1) and (0, n-2).
    assertEquals(3, owned_by(1));
  }

  @Test @Order(5)
  void blue_moves_with_wasd_and_takes_red_squares() throws Exception {
    int n = app.num_squares;
    press('d');
    assertEquals(List.of(1, 0), players().subList(2, 4));
    // 'A' would return to blue's own (0, 0), so it is refused; 'W' then wraps y to n-1.
    press('A');
    assertEquals(List.of(1, 0), players().subList(2, 4));
    press('W');
    press('a');
    assertEquals(List.of(0, n-1), players().subList(2, 4));
    assertEquals(2, app.game_states[0][n-1]);
    // (0,0), (1,0), (1,n-1) and (0,n-1).
    assertEquals(4, owned_by(2));
  }

  @Test @Order(6)
  void score_bars_follow_squares_held() throws Exception {
    int red = app.red_perc, blue = app.blue_perc;
    arrow(PApplet.UP);
    assertTrue(app.red_perc > red);
    red = app.red_perc;
    // blue steps onto (0, n-2), which red held, moving points from red to blue.
    press('w');
    assertTrue(app.red_perc < red);
    assertTrue(app.blue_perc > blue);
  }

  @Test @Order(7)
  void unbound_key_moves_nobody() throws Exception {
    List<Integer> before = players();
    press('x');
    // F1 is a coded key with no binding.
    arrow(java.awt.event.KeyEvent.VK_F1);
    assertEquals(before, players());
  }
}
