package com.ixvivel.game.floatview;

import android.util.JsonWriter;
import com.ixvivel.game.device.MouseConfig;
import java.io.IOException;
import app.crosshair.settings.ButtonMapping;
import app.crosshair.settings.MapConfig;

/**
 * Holds the mode and on/off flags for a game profile, and the static writer that turns one
 * MouseConfig key into its JSON form.
 */
public final class GameConfig {
   public int mode;
   public boolean enabled;
   public boolean active;

   /**
    * Writes the fields of one key mapping, including its shadow keys and their macro steps,
    * into the JSON object that is currently open.
    */
   public static void writeKeyConfig(MouseConfig key, JsonWriter sw) throws IOException {
      sw.name("key").value(key.mode);
      sw.name("desc").value(key.label);
      // The key carries two points: "position" from origin and "s_position" from pointerPosition.
      // Both are written for every type.
      sw.name("position").beginObject().name("x").value(key.origin.x).name("y").value(key.origin.y).endObject();
      sw.name("s_position").beginObject().name("x").value(key.pointerPosition.x).name("y").value(key.pointerPosition.y).endObject();
      sw.name("touch_target").value(key.mappingName);
      switch (key.invertAxis) {
         case 1:
            sw.name("type").value("repeat");
            sw.name("frequency").value(key.speed);
            // Integer flags become booleans by comparing with 1. Any other value, including 2 or
            // -1, is written as false.
            sw.name("weapon_detect").value(key.offsetX == 1);
            sw.name("sight_auto_on").value(key.hitCount == 1);
            sw.name("assist").beginObject();
            sw.name("enable").value(key.wheelAcceleration == 1);
            // The extra assist fields appear only when assist is enabled. Otherwise the object
            // holds just "enable": false.
            if(key.wheelAcceleration == 1) {
               // A clickDelay of 1 is written as "key", and every other value becomes "touch".
               sw.name("activate").value(key.clickDelay == 1 ? "key" : "touch")
                     .name("intensity").value(key.clickCount)
                     .name("intensity_left").value(key.holdTime)
                     .name("intensity_right").value(key.dragThreshold);
            }
            sw.endObject();
            sw.name("gyroscope").beginObject();
            sw.name("enable").value(key.releaseDelay == 1);
            if(key.releaseDelay == 1) {
               // Gyroscope activation codes 0 and 1 map to "key" and "auto", and any other value
               // falls back to "sight".
               switch (key.profileVersion) {
                  case 0:
                     sw.name("activate").value("key");
                     break;
                  case 1:
                     sw.name("activate").value("auto");
                     break;
                  default:
                     sw.name("activate").value("sight");
                     break;
               }
               sw.name("intensity").value(key.keyRepeat);
               // The gyroscope key is written only when keyMapping is set. A null keyMapping
               // leaves the field out instead of writing a JSON null.
               if (key.keyMapping != null) sw.name("key").value(key.keyMapping);
            }
            sw.endObject();
            sw.name("right_drop").beginObject();
            sw.name("enable").value(key.pollFlags == 1);
            sw.endObject();
            sw.name("toggle_mouse").beginObject();
            sw.name("enable").value(key.toggleMouseEnabled == 1);
            // The delay and call fields are written only when this option is enabled. The same
            // rule applies to relock_mouse and repush_joystick below.
            if(key.toggleMouseEnabled == 1) {
               sw.name("delay").value(key.toggleMouseDelay);
               sw.name("call").value(key.lockUnlockCall);
            }
            sw.endObject();
            sw.name("relock_mouse").beginObject();
            sw.name("enable").value(key.relockEnabled == 1);
            if(key.relockEnabled == 1) {
               sw.name("delay").value(key.relockDelay);
               sw.name("touch_type").value(key.relockTouchType);
            }
            sw.endObject();
            sw.name("repush_joystick").beginObject();
            sw.name("enable").value(key.repushEnabled == 1);
            if(key.repushEnabled == 1) {
               sw.name("delay").value(key.repushDelay);
            }
            sw.endObject();
            break;
         case 2:
            sw.name("type").value("press");
            break;
         case 3:
            sw.name("type").value("release");
            break;
         case 4:
            sw.name("type").value("double");
            break;
         case 5:
            sw.name("type").value("link");
            sw.name("link").beginObject();
            // A link's occupied and reverse flags are true only when the stored int is 1.
            sw.name("radius").value(key.linkRadius).name("occupied").value(key.linkOccupied == 1).name("reverse").value(key.linkReverse == 1);
            sw.endObject();
            break;
         case 21:
            sw.name("type").value("toggle_mouse");
            break;
         case 10:
            sw.name("type").value("increase_intensity");
            break;
         case 11:
            sw.name("type").value("decrease_intensity");
            break;
         case 12:
            sw.name("type").value("choose_sight");
            break;
         case 13:
            sw.name("type").value("quick_setting");
            break;
         case 14:
            sw.name("type").value("general_setting");
            break;
         case 15:
            sw.name("type").value("toggle_osd");
            break;
         case 16:
            sw.name("type").value("toggle_driver_mode");
            break;
         case 17:
            sw.name("type").value("lock_driver_mode");
            break;
         case 18:
            sw.name("type").value("unlock_driver_mode");
            break;
         case 6:
            sw.name("type").value("switch_weapon");
            sw.name("switch_weapon").beginObject();
            sw.name("target").value(key.switchWeaponTarget);
            sw.endObject();
            break;
         case 7:
            sw.name("type").value("extend_vision");
            sw.name("extend_vision").beginObject();
            sw.name("sensitivity").value(key.wheelStep);
            sw.name("launch_mode").value(key.wheelInvert);
            sw.endObject();
            break;
         case 8:
            sw.name("type").value("lock_vision");
            sw.name("lock_vision").beginObject();
            sw.name("alpha").value(key.wheelSpeed);
            sw.name("launch_mode").value(key.wheelDeadzone);
            sw.endObject();
            break;
         case 19:
            sw.name("type").value("min_sight");
            sw.name("sight").beginObject();
            sw.name("auto_slide").value(key.autoSlide == 1);
            sw.endObject();
            break;
         case 9:
            sw.name("type").value("mouse_link");
            sw.name("mouse_link").beginObject();
            sw.name("radius").value(key.mouseLinkRadius);
            sw.endObject();
            break;
         case 20:
            sw.name("type").value("max_sight");
            sw.name("sight").beginObject();
            sw.name("auto_slide").value(key.autoSlide == 1);
            sw.endObject();
            break;
         case 24:
            sw.name("type").value("toggle_auto_click");
            break;
         case 25:
            sw.name("type").value("toggle_simulator");
            break;
         case 26:
            sw.name("type").value("fire_simulator");
            break;
         case 22:
            sw.name("type").value("mouse_targeted");
            sw.name("mouse_targeted").beginObject();
            sw.name("trigger").value(key.triggerEnabled == 1);
            sw.name("fast").value(key.fastEnabled == 1);
            sw.name("movable").value(key.movable);
            sw.name("percent").value(key.percent);
            sw.endObject();
            break;
         case 23:
            sw.name("type").value("moba_cancel");
            break;
         case 33:
            sw.name("type").value("increase_intensity2");
            break;
         case 34:
            sw.name("type").value("decrease_intensity2");
            break;
         case 27:
            sw.name("type").value("mouse_keys");
            sw.name("mouse_keys").beginObject();
            sw.name("keys").value(key.mouseKeys);
            sw.endObject();
            break;
         case 28:
            sw.name("type").value("mouse_assist");
            sw.name("mouse_assist").beginObject();
            // Each ensure call comes immediately before the field it prepares is read. Keep that
            // pairing if these lines are reordered.
            key.ensureHitKeys();
            sw.name("intensity").value(new Formatters.IntensityFormatter().format(key.hitKeys));
            key.ensureHitNames();
            sw.name("intensity_key").value(new Formatters.IntensityFormatter().format(key.hitNames));
            sw.name("intensity_toggle_key").value(key.hitTag);
            key.ensureHitIndexes();
            sw.name("intensity_light").value(new Formatters.IntensityFormatter().format(key.hitIndexes));
            key.ensureHitLabels();
            sw.name("intensity_adjustment").value(new Formatters.IntensityFormatter().format(key.hitLabels));
            sw.name("auto_click").value(key.hitDelay);
            sw.name("auto_click_per_second").value(key.hitRepeat);
            sw.name("auto_click_toggle_key").value(key.touchTag);
            sw.name("auto_click_light").value(key.touchCount);
            sw.endObject();
            break;
         case 29:
            sw.name("type").value("mouse_function");
            sw.name("mouse_function").beginObject();
            sw.name("function").value(key.touchIndex);
            sw.name("function_data").value(key.touchFlags);
            sw.endObject();
            break;
         case 30:
            sw.name("type").value("key_event");
            sw.name("key_event").beginObject();
            sw.name("key_code").value(key.touchRepeat);
            sw.endObject();
            break;
         // Code 0 and every unlisted code land here as "normal". The block below is identical to
         // case 1 apart from the type string, so a field added to one branch has to be added to
         // the other as well.
         default:
            sw.name("type").value("normal");
            sw.name("frequency").value(key.speed);
            sw.name("weapon_detect").value(key.offsetX == 1);
            sw.name("sight_auto_on").value(key.hitCount == 1);
            sw.name("assist").beginObject();
            sw.name("enable").value(key.wheelAcceleration == 1);
            if(key.wheelAcceleration == 1) {
               sw.name("activate").value(key.clickDelay == 1 ? "key" : "touch")
                     .name("intensity").value(key.clickCount)
                     .name("intensity_left").value(key.holdTime)
                     .name("intensity_right").value(key.dragThreshold);
            }
            sw.endObject();
            sw.name("gyroscope").beginObject();
            sw.name("enable").value(key.releaseDelay == 1);
            if(key.releaseDelay == 1) {
               switch (key.profileVersion) {
                  case 0:
                     sw.name("activate").value("key");
                     break;
                  case 1:
                     sw.name("activate").value("auto");
                     break;
                  default:
                     sw.name("activate").value("sight");
                     break;
               }
               sw.name("intensity").value(key.keyRepeat);
               if (key.keyMapping != null) sw.name("key").value(key.keyMapping);
            }
            sw.endObject();
            sw.name("right_drop").beginObject();
            sw.name("enable").value(key.pollFlags == 1);
            sw.endObject();
            sw.name("toggle_mouse").beginObject();
            sw.name("enable").value(key.toggleMouseEnabled == 1);
            if(key.toggleMouseEnabled == 1) {
               sw.name("delay").value(key.toggleMouseDelay);
               sw.name("call").value(key.lockUnlockCall);
            }
            sw.endObject();
            sw.name("relock_mouse").beginObject();
            sw.name("enable").value(key.relockEnabled == 1);
            if(key.relockEnabled == 1) {
               sw.name("delay").value(key.relockDelay);
               sw.name("touch_type").value(key.relockTouchType);
            }
            sw.endObject();
            sw.name("repush_joystick").beginObject();
            sw.name("enable").value(key.repushEnabled == 1);
            if(key.repushEnabled == 1) {
               sw.name("delay").value(key.repushDelay);
            }
            sw.endObject();
      }
      // The cancel_throw and get_on_off fields are written only for type codes 0 to 4. Code 0 goes
      // through the default "normal" branch, and 1 to 4 are repeat, press, release and double.
      // Every other type omits both fields, so readers must allow for them being absent.
      if (key.invertAxis == 0 ||
         key.invertAxis == 1 ||
         key.invertAxis == 2 ||
         key.invertAxis == 3 ||
         key.invertAxis == 4) {
         sw.name("cancel_throw").value(key.pointerCount);
         sw.name("get_on_off").value(key.barFlags);
      }
      // The mode match is exact and case-sensitive: only "MOUSE" and "WHEEL" get an extra object.
      // A null mode throws NullPointerException here, even though the earlier value(key.mode) call
      // would already have accepted it.
      if (key.mode.equals("MOUSE")) {
         sw.name("mouse").beginObject();
         sw.name("sensitivity").value(key.sensitivity);
         sw.name("pointer_sensitivity").value(key.pointerSensitivity);
         if (key.switchKey != null) sw.name("switch").value(key.switchKey);
         sw.name("horizontal_sensitivity").value(key.horizontalSensitivity);
         sw.name("vertical_sensitivity").value(key.verticalSensitivity);
         sw.name("switch2_type").value(key.switch2Type);
         if (key.switch2Key != null) sw.name("switch2").value(key.switch2Key);
         sw.name("auto_release_delay").value(key.autoReleaseDelay);
         sw.name("lock_unlock_call").value(key.lockUnlockCall);
         sw.name("follow_left").value(key.followLeft);
         sw.name("follow_right").value(key.followRight);
         if (key.followSwitch != null) sw.name("follow_switch").value(key.followSwitch);
         // The locked region is written only when rectOffset == 1. Any other value omits the field
         // rather than writing an empty region.
         if (key.rectOffset == 1) sw.name("mouse_locked_region").value(key.bounds.flattenToString());
         sw.endObject();
      } else if (key.mode.equals("WHEEL")) {
         sw.name("wheel").beginObject();
         sw.name("sensitivity").value(key.barWidth);
         if (key.barLabel != null) sw.name("switch").value(key.barLabel);
         sw.endObject();
      }
      // The "shadow" array is omitted when the list is null or empty, so a reader sees no key
      // instead of [].
      if (key.shadows != null && !key.shadows.isEmpty()) {
         sw.name("shadow").beginArray();
         for(ButtonMapping b : key.shadows) {
            sw.beginObject();
            sw.name("position").beginObject().name("x").value(b.position.x).name("y").value(b.position.y).endObject();
            sw.name("desc").value(b.desc);
            sw.name("fire_simulator_gpkey").value(b.fireSimulatorKey);
            sw.name("relock_mouse_touch_type").value(b.relockTouchType);
            sw.name("relock_mouse_delay").value(b.relockDelay);
            sw.name("touch_target").value(b.touchTarget);
            // Shadow type codes not listed here, such as 1, 5, 7 or 21, write no "type" field at
            // all. This list also differs from the main key switch, since relock_mouse (31) and
            // repush_joystick (32) exist only for shadows.
            switch (b.type) {
               case 0:
                  sw.name("type").value("normal");
                  break;
               case 6:
                  sw.name("type").value("switch_weapon");
                  break;
               case 2:
                  sw.name("type").value("press");
                  break;
               case 3:
                  sw.name("type").value("release");
                  break;
               case 4:
                  sw.name("type").value("double");
                  break;
               case 10:
                  sw.name("type").value("increase_intensity");
                  break;
               case 11:
                  sw.name("type").value("decrease_intensity");
                  break;
               case 12:
                  sw.name("type").value("choose_sight");
                  break;
               case 13:
                  sw.name("type").value("quick_setting");
                  break;
               case 14:
                  sw.name("type").value("general_setting");
                  break;
               case 15:
                  sw.name("type").value("toggle_osd");
                  break;
               case 16:
                  sw.name("type").value("toggle_driver_mode");
                  break;
               case 17:
                  sw.name("type").value("lock_driver_mode");
                  break;
               case 18:
                  sw.name("type").value("unlock_driver_mode");
                  break;
               case 19:
                  sw.name("type").value("min_sight");
                  break;
               case 20:
                  sw.name("type").value("max_sight");
                  break;
               case 23:
                  sw.name("type").value("moba_cancel");
                  break;
               case 24:
                  sw.name("type").value("toggle_auto_click");
                  break;
               case 25:
                  sw.name("type").value("toggle_simulator");
                  break;
               case 26:
                  sw.name("type").value("fire_simulator");
                  break;
               case 31:
                  sw.name("type").value("relock_mouse");
                  break;
               case 32:
                  sw.name("type").value("repush_joystick");
                  break;
               case 33:
                  sw.name("type").value("increase_intensity2");
                  break;
               case 34:
                  sw.name("type").value("decrease_intensity2");
                  break;
            }
            // A negative macroType means the shadow has no macro, and the "macro" object is left
            // out entirely. Zero and any value not matched below are written as "press".
            if(b.macroType >= 0) {
               sw.name("macro").beginObject();
               switch(b.macroType) {
                  case 1:
                     sw.name("activate").value("release");
                     break;
                  case 2:
                     sw.name("activate").value("repeat");
                     break;
                  case 3:
                     sw.name("activate").value("long_press");
                     break;
                  case 4:
                     sw.name("activate").value("long_press_repeat");
                     break;
                  case 5:
                     sw.name("activate").value("long_press_release");
                     break;
                  default:
                     sw.name("activate").value("press");
                     break;
               }
               if (b.saveKey != null) sw.name("save_key").value(b.saveKey);
               // Null steps leave out the "steps" key, while an empty list writes an empty array.
               if (b.steps != null) {
                  sw.name("steps").beginArray();
                  for(MapConfig s : b.steps) {
                     sw.beginObject();
                     // Step timing is stored in reused fields: width is the wait, height is the
                     // duration, and rotation is the not_repeatable value.
                     sw.name("position").beginObject().name("x").value(s.center.x).name("y").value(s.center.y).endObject()
                     .name("wait").value(s.width)
                     .name("duration").value(s.height)
                     .name("desc").value(s.title)
                     .name("not_repeatable").value(s.rotation);
                     // The swipe direction is looked up by s.border in this eight-entry table. A
                     // border outside 0..7 throws ArrayIndexOutOfBoundsException after the step's
                     // position and timing have already been written, which leaves the writer
                     // inside an open object.
                     final String [] d = { "n", "s", "w", "e", "nw", "ne", "sw", "se" };
                     // Only step kinds 0, 1 and 2 write a "type" field. Any other offsetX produces
                     // a step object with position and timing but no type.
                     switch (s.offsetX) {
                        case 0: {
                           // A tap step with flagA == 0 is written as "normal" with a touch
                           // target. Any other flagA makes it a "link" with a radius, and reverse
                           // is true only when offsetY == 1.
                           if(s.flagA == 0) {
                              sw.name("type").value("normal")
                              .name("touch_target").value(s.mappingType);
                           } else {
                              sw.name("type").value("link")
                              .name("radius").value(s.gridSize)
                              .name("reverse").value(s.offsetY == 1);
                           }
                           break;
                        }
                        case 1:
                           sw.name("type").value("swipe")
                           .name("touch_target").value(s.mappingType)
                           .name("direction").value(d[s.border])
                           .name("distance").value(s.tileSize);
                           break;
                        case 2:
                           sw.name("type").value("key")
                           .name("code").value(s.keyCode)
                           .name("event").value(s.depth)
                           .name("time").value(s.flagB);
                           break;
                     }
                     sw.endObject();
                  }
                  sw.endArray();
               }
               sw.endObject();
            }
            sw.endObject();
         }
         sw.endArray();
      }
   }
}
