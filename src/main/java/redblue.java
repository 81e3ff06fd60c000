/*
 * Runs a two-player grid game in which red (arrow keys) and blue (WASD) move one square per key
 * release across random grey tiles and paint each square they stand on. Each frame, draw_maze
 * repaints the grid from color_map and stamps the players' colors into it. It then samples the
 * drawn pixels to rebuild game_states and the per-side counts, which display_score turns into two
 * bars before check_winners shows any result. init sets all state and runs again after a win to
 * start a fresh board, while the intro text and its key lock apply only to the first frames of the
 * run.
 */
import processing.core.PApplet;
import processing.core.PFont;

public class redblue extends PApplet {

  int num_squares;
  PFont font;
  int player_color;
  int player2_color;
  /**
   * Per-square colors indexed [column][row]; a square keeps a player's color after that player
   * leaves, which is how territory is captured.
   */
  int[][] color_map;
  /**
   * 0 for grey, 1 for red, 2 for blue, rebuilt each frame from sampled pixels and read by
   * keyReleased to block moves.
   */
  int[][] game_states;
  int r_min;
  int r_max;
  int player_x;
  int player_y;
  int player2_x;
  int player2_y;
  int grey_count;
  int red_count;
  int blue_count;
  /**
   * Square counts scaled into pixels of canvas_height, used both as bar heights and for the win
   * test.
   */
  int red_perc;
  int blue_perc;
  /**
   * 0 while no one has won, 1 for red, 2 for blue.
   */
  int winner_state;
  int intro_state;
  /**
   * Set to 1 once a win is seen, so that win_step and end_time are recorded only once.
   */
  int anim_state;
  int anim_length;
  int step_size;
  int canvas_width = 760;
  int canvas_height = 760;
  int x_offset;
  int y_offset;
  int win_step;
  int end_time;
  /**
   * 0 while the intro plays; init never resets it, so the intro appears only once per run.
   */
  int first_state = 0;
  int f_size;
  int c_val;



  public void setup() {
    init();
  }

  public void draw() {
    draw_maze();
    draw_characters(player_x, player_y, player2_x, player2_y);
    display_score();
    if (first_state == 0) {
      // Drawn last so the intro text sits over the board and score bars.
      intro_sequence(60);
    }
  }


  public void init() {
    frameRate(30);
    noStroke();
    textAlign(CENTER);

    // pick a random map size
    int which_map = floor(random(1, 5));
    if (which_map == 1) {
      num_squares = 4;
    } else if (which_map == 2) {
      num_squares = 5;
    } else if (which_map == 3) {
      num_squares = 8;
    } else if (which_map == 4) {
      num_squares = 10;
    } else if (which_map == 5) {
      num_squares = 20;
    }

    r_min = 125;
    r_max = 255;

    player_color = color(255, 0, 0);
    player2_color = color(0, 0, 255);

    step_size = 1;

    grey_count = 0;
    red_count = 0;
    blue_count = 0;
    red_perc = 0;
    blue_perc = 0;

    winner_state = 0;
    intro_state = 0;
    anim_state = 0;
    anim_length = 60;
    win_step = 0;
    end_time = 0;

    f_size = 100;
    c_val = 225;

    // start at opposite corners
    player_x = num_squares - 1;
    player_y = num_squares - 1;
    player2_x = 0;
    player2_y = 0;

    // size of one square in pixels
    x_offset = canvas_width/num_squares;
    y_offset = canvas_height/num_squares;

    // all array must be square n*n
    color_map = new int[num_squares][num_squares];
    game_states = new int[num_squares][num_squares];


    // load font
    font = createFont("VCROSDMono", 20, true);

    // fill color map with random greys
    generate_map();
    // draw the grid
    generate_grid();
  }


  /**
   * Shows each of five messages for len frames, keyed to frameCount since the sketch started; with
   * len 60 at 30 fps, each lasts two seconds, and from frame 300 onwards first_state is 1, which
   * enables movement.
   */
  public void intro_sequence(int len) {
    if (frameCount < len) {
      red_intro();
    }
    if (frameCount >= len && frameCount < len*2) {
      blue_intro();
    }
    if (frameCount >= len*2 && frameCount < len*3) {
      rules1();
    }
    if (frameCount>= len*3 && frameCount < len*4) {
      rules2();
    }
    if (frameCount>=len*4 && frameCount < len*5) {
      go();
    }
    if (frameCount >= len*5) {
      first_state = 1;
    }
  }

  // draw player and score areas on canvas as rectangles to the right of map
  public void display_score() {
    // The red bar is drawn up from the bottom edge using a negative height, and the blue bar hangs
    // down from the top; the extra 6 keeps each bar visible at zero. A win needs more than half of
    // canvas_height, so the winning bar crosses the divider band at height/2.
    int score_width = canvas_width/8;
    fill(225);
    rect(num_squares*x_offset, 0, 200, height);
    fill(map(sin(frameCount*0.07f), -1, 1, 100, 255), 0, 0);
    rect(num_squares*x_offset+10, height, score_width, -red_perc-6);
    fill(0, 0, map(sin(frameCount*0.07f), -1, 1, 100, 255));
    rect(num_squares*x_offset+10, 0, score_width, blue_perc+6);
    fill(225);
    rect(num_squares*x_offset, height/2-5, 200, 10);
    check_winners(winner_state);
  }


  /**
   * After the 60-frame display ends, init starts a new board and clears winner_state and
   * anim_state, so this stops drawing.
   */
  public void check_winners(int who) {
    textFont(font, 150);
    if (who !=0) {
      if (anim_state == 1) {
        if (who == 1) {
          fill(255-c_val);
          text("RED", canvas_width/2, canvas_height/2-70);
          text("WINS!", canvas_width/2, canvas_height/2+70);
          if (frameCount>end_time) {
            init();
          }
        } else if (who == 2) {
          fill(255-c_val);
          text("BLUE", canvas_width/2, canvas_height/2-70);
          text("WINS!", canvas_width/2, canvas_height/2+70);
          if (frameCount>end_time) {
            init();
          }
        }
      }
    }
  }


  // draws map and checks for board state and winner
  public void draw_maze() {
    for (int i = 0; i < num_squares; i++) {
      for (int j = 0; j < num_squares; j++) {
        float temp_x = i*x_offset;
        float temp_y = j*y_offset;

        float temp_red = red(color_map[i][j]);
        float temp_green = green(color_map[i][j]);
        float temp_blue = blue(color_map[i][j]);
        // set greys for next update
        color_map[i][j] = color(temp_red, temp_green, temp_blue);

        // overwrite color map grey with player colors at this particular location
        if (player_x == i && player_y == j) {
          // The stored value is the pulse color from the previous frame's draw_characters, which
          // runs after this method: red between 100 and 255, with green and blue at 0.
          color_map[i][j] = player_color;
        }
        if (player2_x == i && player2_y == j) {
          color_map[i][j] = player2_color;
        }
        fill(color_map[i][j]);
        rect(temp_x, temp_y, temp_x + x_offset, temp_y + y_offset);


        // draw the new character state
        fill(color_map[i][j]);
        rect(temp_x, temp_y, temp_x + x_offset, temp_y + y_offset);

        // sample the pixel at each square's corner to determine which states correspond to which players
        int check = get(i*x_offset, j*y_offset);
        // load its red, green, and blue values in order to determine whether it matches a player color
        float check_red = red(check);
        float check_green = green(check);
        float check_blue = blue(check);
        // Greys have three equal channels, while each player color has exactly two zero channels,
        // so a sampled square matches at most one of these tests.
        if (check_red == check_green && check_green == check_blue) {
          grey_count++;
          game_states[i][j] = 0;
        }
        if ((check_blue == 0) && (check_green== 0)) {
          red_count++;
          game_states[i][j] = 1;
        }
        if ((check_red == 0) && (check_green == 0)) {
          blue_count++;
          game_states[i][j] = 2;
        }
      }
    }
    // Example with 16 squares: 9 red gives 1 + 8*759/15 = 405.8, rounded up to 406, which beats
    // 380; 8 red gives 356, so red needs 9 of the 16 squares.
    red_perc = ceil(map(red_count, 1, num_squares*num_squares, 1, canvas_height));
    blue_perc = ceil(map(blue_count, 1, num_squares*num_squares, 1, canvas_height));
    if (red_perc > canvas_height/2) {
      winner_state = 1;
    }
    if (blue_perc > canvas_height/2) {
      winner_state = 2;
    }
    // The anim_state guard keeps end_time fixed while the win text stays on screen over later
    // frames.
    if (winner_state == 1 || winner_state == 2) {
      if (anim_state == 0) {
        anim_state = 1;
        win_step = frameCount;
        end_time = win_step + anim_length;
      }
    }
    // The counts are fields that persist between frames, so they are cleared for the next pass.
    grey_count = 0;
    red_count = 0;
    blue_count = 0;
  }


  public void draw_characters(int x, int y, int x2, int y2) {
    // player color pulses over time
    player_color = color(map(sin(frameCount*0.07f), -1, 1, 100, 255), 0, 0);
    fill(player_color);
    rect(x*canvas_width/num_squares, y*canvas_height/num_squares, canvas_width/num_squares, canvas_height/num_squares);
    player2_color = color(0, 0, map(sin(frameCount*0.07f), -1, 1, 100, 255));
    fill(player2_color);
    rect(x2*canvas_width/num_squares, y2*canvas_height/num_squares, canvas_width/num_squares, canvas_height/num_squares);
  }


  // draws game grid based on current color_map array values
  public void generate_grid() {
    for (int i = 0; i < num_squares; i++) {
      for (int j = 0; j < num_squares; j++) {
        float temp_x = i*x_offset;
        float temp_y = j*y_offset;
        fill(color_map[i][j]);
        rect(temp_x, temp_y, temp_x + x_offset, temp_y + y_offset);
      }
    }
  }


  // generates a map filled with random greys
  public void generate_map() {
    for (int i = 0; i < num_squares; i++) {
      for (int j = 0; j < num_squares; j++) {
        // A single-argument color is a grey; ceil over random values in [125, 255) gives levels
        // from 125 to 255.
        color_map[i][j] = color(ceil(random(r_min, r_max)));
      }
    }
  }


  public void keyReleased() {
    // Neighbors are wrapped first so that the game_states lookup for the target square stays in
    // range; for example, player_y 0 on a 4-wide map gives u = 3.
    int u = player_y-1;
    int d = player_y+1;
    int l = player_x-1;
    int r = player_x+1;
    if (u < 0) {
      u = num_squares-1;
    }
    if (d > num_squares-1) {
      d = 0;
    }
    if (l < 0) {
      l = num_squares-1;
    }
    if (r > num_squares-1) {
      r = 0;
    }
    // disallow movement onto squares the player already owns
    if (winner_state == 0 && first_state != 0) {
      if (key == CODED) {
        // A move is refused only when the target square is already the mover's own color, so
        // stepping onto grey or the opponent's squares is allowed.
        if (keyCode == UP && game_states[player_x][u] != 1) {
          player_y -=step_size;
        } else if (keyCode == DOWN && game_states[player_x][d] != 1) {
          player_y +=step_size;
        } else if (keyCode == LEFT && game_states[l][player_y] != 1) {
          player_x -=step_size;
        } else if (keyCode == RIGHT && game_states[r][player_y] != 1) {
          player_x +=step_size;
        }
      }
    }
    // The step itself can leave the grid at -1 or num_squares, so the position is wrapped to the
    // opposite edge.
    if (player_x < 0) {
      player_x = num_squares-1;
    } else if (player_x > num_squares-1) {
      player_x = 0;
    }
    if (player_y < 0) {
      player_y = num_squares-1;
    } else if (player_y > num_squares-1) {
      player_y = 0;
    }

    u = player2_y-1;
    d = player2_y+1;
    l = player2_x-1;
    r = player2_x+1;
    if (u < 0) {
      u = num_squares-1;
    }
    if (d > num_squares-1) {
      d = 0;
    }
    if (l < 0) {
      l = num_squares-1;
    }
    if (r > num_squares-1) {
      r = 0;
    }
    if (winner_state == 0 && first_state != 0) {
      // Upper-case letters are accepted too, so the keys still work when Shift or Caps Lock is
      // active.
      if ((key == 'w' || key == 'W') && (game_states[player2_x][u] != 2)) {
        player2_y -=step_size;
      }
      if ((key == 's' || key == 'S') && (game_states[player2_x][d] != 2)) {
        player2_y +=step_size;
      }
      if ((key == 'a' || key == 'A') && (game_states[l][player2_y] != 2)) {
        player2_x -=step_size;
      }
      if ((key == 'd' || key == 'D') && (game_states[r][player2_y] != 2)) {
        player2_x +=step_size;
      }
    }
    if (player2_x < 0) {
      player2_x = num_squares-1;
    } else if (player2_x > num_squares-1) {
      player2_x = 0;
    }
    if (player2_y < 0) {
      player2_y = num_squares-1;
    } else if (player2_y > num_squares-1) {
      player2_y = 0;
    }
  }


  public void rules1() {
    textFont(font, f_size);
    fill(255-c_val);
    text("CAPTURE", canvas_width/2, canvas_height/2-90);
    text("ALL", canvas_width/2, canvas_height/2);
    text("SPACES", canvas_width/2, canvas_height/2+90);
  }


  public void rules2() {
    textFont(font, f_size);
    fill(255-c_val);
    text("YOU CANNOT", canvas_width/2, canvas_height/2-90);
    text("RECLAIM YOUR", canvas_width/2, canvas_height/2);
    text("OWN SPACES", canvas_width/2, canvas_height/2+90);
  }


  public void go() {
    textFont(font, 150);
    fill(255-c_val);
    text("GO!", canvas_width/2, canvas_height/2);
  }


  public void red_intro() {
    textFont(font, f_size);
    fill(c_val, 0, 0);
    text("RED MOVES", canvas_width/2, canvas_height/2-90);
    text("USING", canvas_width/2, canvas_height/2);
    text("ARROW KEYS", canvas_width/2, canvas_height/2+90);
  }


  public void blue_intro() {
    textFont(font, f_size);
    fill(0, 0, c_val);
    text("BLUE MOVES", canvas_width/2, canvas_height/2-90);
    text("USING", canvas_width/2, canvas_height/2);
    text("WASD KEYS", canvas_width/2, canvas_height/2+90);
  }

  /**
   * 760 pixels of board plus a 115-pixel strip on the right for the score panel.
   */
  public void settings() {  size(875, 760); }

  /**
   * Launches the sketch by its class name and appends any command-line arguments.
   */
  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "redblue" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
