/*
 * Models one flying target from launch to cut. reset() picks a launch x, an upward speed and a
 * horizontal speed that keeps the arc roughly on screen. Each draw() first calls update(), so one
 * paint advances the flight by one frame unless GameState.paused is set. slice() and cut() swap
 * the whole sprite for splash, effect and half sprites. update() and draw() treat state 0 as whole
 * and any other value as cut: kinds 6, 7 and 8 then keep flying whole, while other kinds split
 * into two halves drifting apart.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Fruit {
    public int posX = 0;
    public int posY = 0;
    /**
     * Point where the fruit was cut; effect sprites stay drawn there while the fruit moves on.
     */
    public int cutX = 0;
    public int cutY = 0;
    /**
     * X of the second half after a slice, mirrored around the cut point from posX.
     */
    public int mirrorX = 0;
    /**
     * Drawn as digits over the whole fruit when touchMode is off; the byte cast in setValue wraps
     * values outside -128..127.
     */
    public byte value;
    public short speed;
    public byte kind;
    /**
     * Frames since the slice; it sets how far apart the halves drift and their extra drop.
     */
    private int cutFrames;
    /**
     * Frames since launch, counted by update() on each unpaused draw; the flight formulas use it
     * as time.
     */
    private int frames = 0;
    private int startX = 0;
    /**
     * Horizontal distance already flown when sliced (velocityX * frames), so the halves start from
     * the cut x.
     */
    private int cutOffset = 0;
    private int startY = 0;
    private int velocityX;
    private int velocityY;
    /**
     * Per-frame downward pull; reset() divides by it.
     */
    private int gravity = 1;
    int direction;
    private Sprite sprite;
    private Sprite halfSprite;
    private Sprite splash;
    private Sprite cutSprite;
    private Sprite cutSplash;
    /**
     * 0 while whole; any other value selects the cut branches in update() and draw().
     */
    byte state = 0;
    /**
     * Shared by all fruits; cut() and draw() clear it, and the next whole fruit drawn without
     * touch loads it again.
     */
    static Image numberImage = null;
    public int color = GameCanvas.whiteColor;
    /**
     * -1 by default; only 1 lets a cut kind 6, 7 or 8 keep animating its sprite and then call
     * hurtPlayer().
     */
    int hitMode = -1;

    public Fruit(byte kind, Sprite sprite) {
        this.kind = kind;
        // Each fruit gets its own Sprite built from the template, so frame changes stay per fruit;
        // a null template leaves sprite null, which intersects() reports as no hit.
        if (sprite != null) {
            this.sprite = new Sprite(sprite);
        }
        reset();
    }

    public void setValue(int value) {
        this.value = (byte) value;
    }

    public void cut(int dir, Sprite splashSprite, Sprite effectSprite) {
        // The splash uses frame 1 for a fruit heading right (direction 1), otherwise its starting
        // frame.
        if (splashSprite != null) {
            splash = new Sprite(splashSprite);
            if (direction == 1) {
                splash.setFrame(1);
            }
        }
        if (effectSprite != null) {
            // Switches to the effect at the current spot and drops the whole sprite, so
            // intersects() returns false from then on and draw() shows only the effects.
            cutSprite = effectSprite;
            cutX = posX;
            cutY = posY;
            sprite = null;
            numberImage = null;
        }
    }

    // Checks whether the given rectangle overlaps the fruit's sprite, centred on its position
    public boolean intersects(int x, int y, int width, int height) {
        // A fruit without a sprite cannot be hit. Touching edges count as overlap because of the
        // <= tests. Example: posX 100 and sprite width 40 give left 80 and right edge 120, so a
        // rectangle at x 120 with width 5 still hits.
        if (sprite == null) {
            return false;
        }
        int left = posX - sprite.getWidth() / 2;
        int top = posY - sprite.getHeight() / 2;
        int spriteWidth = sprite.getWidth();
        int spriteHeight = sprite.getHeight();
        if (width != 0 && height != 0 && spriteWidth != 0 && spriteHeight != 0) {
            return x <= left + spriteWidth && left <= x + width && y <= top + spriteHeight && top <= y + height;
        }
        return false;
    }

    public void slice(int fruitKind, Sprite splashSprite, int param2, Sprite burstSprite, Sprite card) {
        if (splashSprite != null) {
            splash = new Sprite(splashSprite);

            if (direction == 1) {
                splash.setFrame(1);
            }

            // In touch mode the swipe overrides the direction: a pointer now left of where the
            // touch began gives frame 1, right of it frame 0, and no horizontal movement keeps the
            // earlier choice.
            if (GameCanvas.touchMode) {
                if (GameCanvas.pointerX < GameCanvas.pointerStartX) {
                    splash.setFrame(1);
                } else if (GameCanvas.pointerX > GameCanvas.pointerStartX) {
                    splash.setFrame(0);
                }
            }
        }
        // Sound plays only at volume 100. When the cut sound is already the loaded player it is
        // restarted rather than queued again through playSound().
        if (GameCanvas.volume == 100) {
            if (GameCanvas.soundPath == null || !GameCanvas.soundPath.equals("/music/cut.wav")
                    || GameCanvas.player == null) {
                GameCanvas.playSound("/music/cut.wav", 1);
            } else {
                GameCanvas.resumeSound();
            }
        }


        // The card frame follows fruitKind: 0 for 0–1, 1 for 2–4, 2 for 5. Any other fruitKind
        // leaves burst and card untouched.
        if (fruitKind == 0 || fruitKind == 1) {
            if (burstSprite != null) {
                burstSprite.setPosition(posX + 5, posY);
                Utils.recycle(burstSprite);
            }
            if (card != null) {
                card.setFrame(0);
                card.setPosition(posX + 5, posY + 10);
                Utils.recycle(card);
            }
        } else if (fruitKind == 2 || fruitKind == 3 || fruitKind == 4) {
            if (burstSprite != null) {
                burstSprite.setPosition(posX + 5, posY);
                Utils.recycle(burstSprite);
            }
            if (card != null) {
                card.setFrame(1);
                card.setPosition(posX + 5, posY + 10);
                Utils.recycle(card);
            }
        } else if (fruitKind == 5) {
            if (burstSprite != null) {
                burstSprite.setPosition(posX + 5, posY);
                Utils.recycle(burstSprite);
            }
            if (card != null) {
                card.setFrame(2);
                card.setPosition(posX + 5, posY + 10);
                Utils.recycle(card);
            }
        }


        // Frame 1 shows one half in place of the whole fruit, and halfSprite with frame 2 is the
        // other half, drawn at mirrorX.
        if (sprite != null) {
            sprite.setFrame(1);
            halfSprite = new Sprite(sprite);
            halfSprite.setFrame(2);
        }

        // cutOffset is taken before velocityX may be raised below, so the halves start exactly
        // where the fruit was.
        cutOffset = velocityX * frames;
        cutX = posX;
        cutY = posY;

        // Keeps the halves separating by at least 6 px per frame, since update() only uses
        // |velocityX|. Kinds 6, 7 and 8 fly on whole from startX, so their speed stays.
        if (Math.abs(velocityX) < 3 && !(kind == 6 || kind == 8 || kind == 7)) {
            velocityX = 3;
        }

        // Starts at 1; update() increments it before use, so on the first cut frame each half is
        // already 2 * |velocityX| from the cut x.
        cutFrames = 1;
    }

    private void reset() {
        // y grows downward, so the negative velocityY launches the fruit upward from the bottom
        // edge (startY = screenHeight).
        state = 0;
        startX = Utils.random(50, 200);  //水果起始时的两边位置控制
        velocityY = Utils.random(-23, -15);
        startY = GameCanvas.screenHeight;
        direction = 1;
        // A launch in the left third heads right, one in the right third heads left, and one in
        // the middle third picks a side at random.
        if (this.startX < GameCanvas.screenWidth / 3) {
            direction = 1;
        } else if (this.startX > GameCanvas.screenWidth / 3 * 2) {
            direction = -1;
        } else {
            direction = Utils.random(1, 2) == 1 ? 1 : -1;
        }
        // Frames until the fruit falls back to its launch height, so gravity must stay non-zero.
        // With velocityY -20, flightFrames = 40.
        int flightFrames = 2 * Math.abs(this.velocityY) / this.gravity;
        int room;
        if (this.direction == 1) {
            room = GameCanvas.screenWidth - this.startX;
        } else {
            room = this.startX;
        }
        // Limits horizontal speed so the flight over flightFrames frames roughly stays within the
        // room toward the side it heads. Example: width 360, startX 100, direction 1 and
        // flightFrames 40 give an upper bound of 260 / 40 = 6. Math.max keeps the bound at least 1
        // when the room is shorter than flightFrames.
        this.velocityX = Utils.random(1, Math.max(room / flightFrames, 1)) * this.direction;
        this.speed = 10;
    }

    private void update() {
        // While paused neither frames nor position change, so the fruit freezes in place.
        if (GameState.paused) return;
        frames++;
        if (state == 0) {
            // Whole flight: posY = startY + velocityY*f + gravity*f*f/2 with integer division.
            // Example: startY 360, velocityY -20 and frame 20 give 360 - 400 + 200 = 160, the top
            // of the arc.
            posX = startX + velocityX * frames;
            posY = startY + velocityY * frames + gravity * frames * frames / 2;
        } else {
            if (kind == 6 || kind == 8 || kind == 7) {
                posX = startX + velocityX * frames;
                posY = startY + velocityY * frames + gravity * frames * frames / 2;
            } else {
                cutFrames++;
                // Halves move apart by |velocityX| each per cut frame whatever the original
                // direction, and fall faster by cutFrames squared over 2. Example: startX 100,
                // cutOffset 60, |velocityX| 3 and cutFrames 2 give posX 154 and mirrorX 166.
                posX = startX + cutOffset - cutFrames * Math.abs(velocityX);
                mirrorX = startX + cutOffset + cutFrames * Math.abs(velocityX);
                posY = startY + velocityY * frames + gravity * frames * frames / 2 + cutFrames * cutFrames / 2;
            }
        }
    }

    public void setHitMode(int mode) {
        hitMode = mode;
    }

    public void setFrame(int frame) {
        if (sprite != null) {
            sprite.setFrame(frame);
        }
    }

    public void draw(Graphics g) {
        // Position advances here, once per paint, before anything is drawn.
        update();

        // Resets the clip to the play area so earlier clipping cannot cut the fruit off.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        if (state == 0) {
            if (sprite != null) {
                sprite.animate();
                sprite.drawAt(g, posX, posY);
                if (!GameCanvas.touchMode) {
                    if (numberImage == null) {
                        numberImage = Utils.loadImage("/ui/sgz.png");
                    }

                    // Passes one tenth of the image width and its full height as the cell size for
                    // drawing value.
                    Utils.drawText(g, numberImage, value + "", posX, posY,
                            numberImage.getWidth() / 10, numberImage.getHeight());
                }
            }
        } else if (kind == 6 || kind == 8 || kind == 7) {
            if (splash != null) {
                splash.animate();
                splash.drawAt(g, posX + 5, posY);
                if (splash.isFinished()) {
                    splash = null;
                }
            }
            if (cutSprite != null) {
                cutSprite.animate();
                cutSprite.drawAt(g, cutX + 5, cutY);
                if (cutSprite.isFinished()) {
                    cutSprite = null;
                }
            }
            // With hitMode 1 the whole sprite keeps playing; when its animation finishes it is
            // dropped and hurtPlayer() runs, only once since sprite is then null.
            if (hitMode == 1) {
                if (sprite != null) {
                    sprite.animate();
                    sprite.drawAt(g, posX, posY);
                    if (sprite.isFinished()) {
                        sprite = null;
                        numberImage = null;
                        hurtPlayer();
                        return;
                    }
                }
            }
        } else {
            // Other kinds: effects stay at the cut point while one half follows posX and the other
            // mirrorX; each finished effect is nulled so it stops drawing.
            if (cutSprite != null) {
                cutSprite.animate();
                cutSprite.drawAt(g, cutX + 5, cutY);
                if (cutSprite.isFinished()) {
                    cutSprite = null;
                }
            }
            if (cutSplash != null) {
                cutSplash.animate();
                cutSplash.drawAt(g, cutX + 5, cutY + 10);
                if (cutSplash.isFinished()) {
                    cutSplash = null;
                }
            }
            if (sprite != null) {
                sprite.animate();
                sprite.drawAt(g, posX, posY);
            }
            if (halfSprite != null) {
                halfSprite.animate();
                halfSprite.drawAt(g, mirrorX, posY);
            }
            if (splash != null) {
                splash.animate();
                splash.drawAt(g, posX + 5, posY);
                if (splash.isFinished()) {
                    splash = null;
                }
            }
        }
    }

    public void hurtPlayer() {
        // Only kind 6 has an effect. Mode 2 counts hits, mode 0 counts them and ends the game with
        // a popup once hitLimit is reached, and every mode loses 10 energy.
        if (kind == 6) {
            if (GameCanvas.gameMode == 2) {
                GameState.hitCount++;
            }

            if (GameCanvas.gameMode == 0) {
                GameState.hitCount++;
                if (GameState.hitCount >= GameState.hitLimit) {
                    GameState.gameOver = true;
                    GameState.showPopup(1, GameCanvas.screenWidth / 2,
                            GameCanvas.screenWidth / 2, 40, 40,
                            GameCanvas.screenHeight / 3);
                }
            }

            GameState.energy -= 10;
            // Energy is clamped at 0: 5 - 10 gives -5, stored as 0.
            if (GameState.energy <= 0) {
                GameState.energy = 0;
            }
        }
    }
}
