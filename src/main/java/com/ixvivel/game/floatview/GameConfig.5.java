package com.ixvivel.game.floatview;

import android.graphics.Point;
import android.graphics.Rect;
import com.ixvivel.game.device.InputClient;
import com.ixvivel.game.device.MouseConfig;
import app.crosshair.settings.ButtonMapping;
import app.crosshair.settings.MapConfig;

/**
 * Holds a game mapping profile and turns its serialized entries into MouseConfig values. String
 * enums in the input are stored as numeric codes, and JSON booleans are stored as 1 or 0 ints.
 */
public final class GameConfig {
	public String name = "";
	public String author = "";
	public int mode = 0;
	
	// Reads the members of one mapping entry; the enclosing object is opened and closed by the caller.
	public static void parseSettings(MouseConfig config, AppPreferences.ConfigReader reader) {
		// Runs until the current object's closing brace. Every branch must consume exactly one
		// value, either by reading it or by calling skipValue, or the reader falls out of step
		// with the stream.
		while (reader.hasNext()) {
			String key = reader.nextName();
			switch (key) {
				case "assist": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							// A true value is stored as 1 and false as 0.
							case "enable": config.assistEnable = readBoolean(reader) ? 1 : 0;
								break;
							case "activate":
								// An activate string other than "key" or "touch" leaves
								// assistActivate at its previous value.
								key = readNullableString(reader);
								switch (key) {
									case "key": config.assistActivate = 1; break;
									case "touch": config.assistActivate = 0; break;
								}
								break;
							case "intensity": config.assistIntensity = reader.nextInt(); break;
							case "intensity_left": config.assistIntensityLeft = reader.nextInt(); break;
							case "intensity_right": config.assistIntensityRight = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "sight_auto_on": {
					config.sightAutoOn = readBoolean(reader) ? 1 : 0;
					break;
				}
				case "repush_joystick": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "enable": config.repushJoystickEnable = readBoolean(reader) ? 1 : 0; break;
							case "delay": config.repushJoystickDelay = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "relock_mouse": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "enable": config.relockMouseEnable = readBoolean(reader) ? 1 : 0; break;
							case "delay": config.relockMouseDelay = reader.nextInt(); break;
							case "touch_type": config.relockMouseTouchType = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "touch_target": {
					config.touchTarget = readNullableString(reader);
					break;
				}
				case "lock_vision": {
					reader.beginObject();

					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "launch_mode": config.lockVisionLaunchMode = reader.nextInt(); break;
							case "alpha": config.lockVisionAlpha = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}

					reader.endObject();
					break;
				}
				case "gyroscope": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "enable": config.gyroscopeEnable = readBoolean(reader) ? 1 : 0; break;
							case "intensity": config.gyroscopeIntensity = reader.nextInt(); break;
							case "key": config.gyroscopeKey = readNullableString(reader); break;
							case "activate":
								key = readNullableString(reader);
								// The codes here differ from assist's: key is 0 for the gyroscope
								// but 1 for assist. An unknown string keeps the previous value.
								switch (key) {
									case "key": config.gyroscopeActivate = 0; break;
									case "auto": config.gyroscopeActivate = 1; break;
									case "sight": config.gyroscopeActivate = 2; break;
								}
								break;
							default: reader.skipValue(); break;

						}
					}
					reader.endObject();
					break;
				}
				case "sight": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "auto_slide": config.sightAutoSlide = readBoolean(reader) ? 1 : 0; break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "extend_vision": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "launch_mode": config.extendVisionLaunchMode = reader.nextInt(); break;
							case "sensitivity": config.extendVisionSensitivity = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "wheel": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "sensitivity": config.wheelSensitivity = reader.nextInt(); break;
							case "switch": config.wheelSwitch = readNullableString(reader); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "right_drop": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "enable": config.rightDropEnable = readBoolean(reader) ? 1 : 0; break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "get_on_off": {
					config.getOnOff = reader.nextInt();
					break;
				}
				case "switch_weapon": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "target": config.switchWeaponTarget = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "toggle_mouse": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "enable":
								config.toggleMouseEnable = readBoolean(reader) ? 1 : 0;
								break;
							case "call":
								config.toggleMouseCall = reader.nextInt();
								break;
							case "delay":
								config.toggleMouseDelay = reader.nextInt();
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					break;
				}
				case "weapon_detect": {
					config.weaponDetect = readBoolean(reader) ? 1 : 0;
					break;
				}
				case "mouse_assist": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "auto_click_toggle_key":
								config.autoClickToggleKey = readNullableString(reader);
								break;
							case "auto_click_light":
								config.autoClickLight = reader.nextInt();
								break;
							case "auto_click":
								config.autoClick = reader.nextInt();
								break;
							case "auto_click_per_second":
								config.autoClickPerSecond = reader.nextInt();
								break;
							case "intensity_key":
								// The intensity entries are strings passed through setters rather
								// than stored as ints. The setters decide how to parse them.
								config.setIntensityKey(readNullableString(reader));
								break;
							case "intensity_toggle_key":
								config.intensityToggleKey = readNullableString(reader);
								break;
							case "intensity_adjustment":
								config.setIntensityAdjustment(readNullableString(reader));
								break;
							case "intensity":
								config.setIntensity(readNullableString(reader));
								break;
							case "intensity_light":
								config.setIntensityLight(readNullableString(reader));
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					break;


				}
				case "mouse_targeted": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "trigger":
								config.targetedTrigger = readBoolean(reader) ? 1 : 0;
								break;
							case "percent":
								config.targetedPercent = reader.nextInt();
								break;
							case "fast":
								config.targetedFast = readBoolean(reader) ? 1 : 0;
								break;
							case "movable":
								config.targetedMovable = reader.nextInt();
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					break;
				}
				case "mouse_link": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "radius":
								config.mouseLinkRadius = reader.nextInt();
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					break;
				}
				case "cancel_throw": {
					config.cancelThrow = reader.nextInt();
					break;
				}
				case "mouse_keys": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "keys": config.mouseKeys = readNullableString(reader); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "format": {
					// The value is read and discarded. The value must still be consumed so the
					// next name can be read.
					reader.nextInt();
					break;
				}
				case "resolution":
				case "date":
				case "author":
				case "description":
				case "name":
				case "package": {
					// These metadata strings are consumed and dropped. Any of them that appears
					// inside an entry has no effect on the config.
					readNullableString(reader);
					break;
				}
				case "s_position": {
					// A missing x or y stays 0. The Point is only built after the inner object
					// closes.
					int x = 0;
					int y = 0;
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "x": x = reader.nextInt(); break;
							case "y": y = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					config.sPosition = new Point(x, y);
					break;
				}
				case "mouse": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "sensitivity": config.sensitivity = reader.nextInt(); break;
							case "pointer_sensitivity": config.pointerSensitivity = reader.nextInt(); break;
							case "mouse_locked_region": {
								// The value is a flattened Rect string. If it cannot be parsed,
								// the call returns null, and the locked region and its enabled
								// flag keep their previous values.
								Rect r = Rect.unflattenFromString(readNullableString(reader));
								if (r != null) {
									// Any parseable rectangle turns the locked region on,
									// including the all-negative one below.
									config.lockedRegionEnabled = 1;
									// When all four edges are negative, the code substitutes a
									// default region instead of using the coordinates.
									if (r.left < 0 && r.right < 0 && r.top < 0 && r.bottom < 0) {
										InputClient receiver = InputClient.getInputReceiver();
										int swp = receiver.getScreenWidthPortrait();
										int shl = receiver.getScreenSmallerOrTall();
										// The default spans 3/5 to 4/5 of the width and 1/2 to 3/4
										// of the height. Multiplying before dividing keeps integer
										// precision. For 1080 by 2340 this gives Rect(648, 1170,
										// 864, 1755).
										r = new Rect(swp * 3 / 5, shl * 2 / 4, swp * 4 / 5, shl * 3 / 4);
									}
									config.lockedRegion = r;
								}
								break;
							}
							case "follow_left": {
								config.followLeft = reader.nextInt();
								break;
							}
							case "follow_right": {
								config.followRight = reader.nextInt();
								break;
							}
							case "follow_switch": {
								config.followSwitch = readNullableString(reader);
								break;
							}
							case "horizontal_sensitivity": {
								config.horizontalSensitivity = reader.nextInt();
								break;
							}
							case "vertical_sensitivity": {
								config.verticalSensitivity = reader.nextInt();
								break;
							}
							case "auto_release_delay": {
								config.autoReleaseDelay = reader.nextInt();
								break;
							}
							case "lock_unlock_call": {
								// This key writes the same field as toggle_mouse.enable, but reads
								// it as a raw int rather than a boolean. Whichever appears later
								// in the entry wins.
								config.toggleMouseEnable = reader.nextInt();
								break;
							}
							case "switch": {
								config.switchKey = readNullableString(reader);
								break;
							}
							case "switch2": {
								config.switch2Key = readNullableString(reader);
								break;
							}
							case "switch2_type": {
								config.switch2Type = reader.nextInt();
								break;
							}
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "mouse_function": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "function": config.mouseFunction = reader.nextInt(); break;
							case "function_data": config.mouseFunctionData = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "key_event": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "key_code": config.keyCode = reader.nextInt(); break;
							default: reader.skipValue(); break;
						}
					}
					reader.endObject();
					break;
				}
				case "shadow": {
					// Each array element becomes its own ButtonMapping, filled in from that
					// element's object.
					reader.beginArray();
					while (reader.hasNext()) {
						ButtonMapping bm = new ButtonMapping();
						reader.beginObject();
						while (reader.hasNext()) {
							key = reader.nextName();
							switch (key) {
								case "desc":
									bm.desc = readNullableString(reader);
									break;
								case "type":
									key = readNullableString(reader);
									// These function codes match the config.type codes below for
									// the same names. A type string that is not listed leaves
									// bm.function at its default.
									switch (key) {
										case "min_sight":
											bm.function = 19;
											break;
										case "max_sight":
											bm.function = 20;
											break;
										case "normal":
											bm.function = 0;
											break;
										case "double":
											bm.function = 4;
											break;
										case "choose_sight":
											bm.function = 12;
											break;
										case "toggle_simulator":
											bm.function = 25;
											break;
										case "toggle_driver_mode":
											bm.function = 16;
											break;
										case "lock_driver_mode":
											bm.function = 17;
											break;
										case "unlock_driver_mode":
											bm.function = 18;
											break;
										case "repush_joystick":
											bm.function = 32;
											break;
										case "fire_simulator":
											bm.function = 26;
											break;
										case "general_setting":
											bm.function = 14;
											break;
										case "quick_setting":
											bm.function = 13;
											break;
										case "switch_weapon":
											bm.function = 6;
											break;
										case "release":
											bm.function = 3;
											break;
										case "moba_cancel":
											bm.function = 23;
											break;
										case "toggle_auto_click":
											bm.function = 24;
											break;
										case "toggle_osd":
											bm.function = 15;
											break;
										case "press":
											bm.function = 2;
											break;
										case "increase_intensity":
											bm.function = 10;
											break;
										case "decrease_intensity":
											bm.function = 11;
											break;
										case "increase_intensity2":
											bm.function = 33;
											break;
										case "decrease_intensity2":
											bm.function = 34;
											break;
										case "relock_mouse":
											bm.function = 31;
											break;
									}
									break;
								case "touch_target":
									bm.touchWhat = readNullableString(reader);
									break;
								case "position": {
									int x = 0;
									int y = 0;
									reader.beginObject();
									while (reader.hasNext()) {
										key = reader.nextName();
										switch (key) {
											case "x": x = reader.nextInt(); break;
											case "y": y = reader.nextInt(); break;
											default: reader.skipValue(); break;
										}
									}
									reader.endObject();
									bm.position = new Point(x, y);
									break;
								}
								case "repush_joystick_delay":
									bm.repushJoystickDelay = reader.nextInt();
									break;
								case "repush_joystick_touch_type":
									bm.repushJoystickTouchType = reader.nextInt();
									break;
								case "relock_mouse_delay":
									bm.relockMouseDelay = reader.nextInt();
									break;
								case "relock_mouse_touch_type":
									bm.relockMouseTouchType = reader.nextInt();
									break;
								case "fire_simulator_gpkey":
									bm.firingGamepadKey = reader.nextInt();
									break;
								case "macro":
									reader.beginObject();
									while (reader.hasNext()) {
										key = reader.nextName();
										switch (key) {
											case "save_key":
												bm.mtSaveKey = readNullableString(reader);
												break;
											case "activate":
												key = readNullableString(reader);
												// Note that long_press_repeat is 4 and
												// long_press_release is 5, so the codes do not
												// follow the listed order.
												switch (key) {
													case "press": bm.mtState = 0; break;
													case "release": bm.mtState = 1; break;
													case "repeat": bm.mtState = 2; break;
													case "long_press": bm.mtState = 3; break;
													case "long_press_release": bm.mtState = 5; break;
													case "long_press_repeat": bm.mtState = 4; break;
												}
												break;
											case "steps":
												reader.beginArray();
												while (reader.hasNext()) {
													MapConfig mc = new MapConfig();
													reader.beginObject();
													while (reader.hasNext()) {
														key = reader.nextName();
														switch (key) {
															case "type":
																key = readNullableString(reader);
																// normal and link share type 0 and differ only in
																// the link flag. key and swipe leave link untouched.
																switch (key) {
																	case "key": mc.type = 2; break;
																	case "normal": mc.type = 0; mc.link = 0; break;
																	case "swipe": mc.type = 1; break;
																	case "link": mc.type = 0; mc.link = 1; break;
																}
																break;
															case "touch_target":
																mc.touchWhat = readNullableString(reader);
																break;
															case "code": mc.code = reader.nextInt(); break;
															case "time": mc.time = reader.nextInt(); break;
															case "wait":
																mc.wait = reader.nextInt();
																break;
															case "desc":
																mc.desc = readNullableString(reader);
																break;
															case "not_repeatable":
																mc.notRepeatable = reader.nextInt();
																break;
															case "duration": mc.duration = reader.nextInt(); break;
															case "direction":
																mc.direction = readDirection(reader);
																break;
															case "reverse": mc.reverse = readBoolean(reader) ? 1 : 0; break;
															case "radius": mc.radius = reader.nextInt(); break;
															case "distance": {
																mc.distance = reader.nextInt();
																break;
															}
															case "position": {
																int x = 0;
																int y = 0;
																reader.beginObject();
																while (reader.hasNext()) {
																	key = reader.nextName();
																	switch (key) {
																		case "x": x = reader.nextInt(); break;
																		case "y": y = reader.nextInt(); break;
																		default: reader.skipValue(); break;
																	}
																}
																reader.endObject();
																mc.position = new Point(x, y);
																break;
															}
															case "event":
																mc.event = reader.nextInt();
																break;
															default: reader.skipValue(); break;
														}
													}
													reader.endObject();
													// The step number is taken before addMapConfig, so
													// it is the current macro size plus one. With two
													// steps already added, this step gets "3".
													mc.macro = String.valueOf(bm.getMacroSize() + 1);
													bm.addMapConfig(mc);
												}
												reader.endArray();
												break;
											default: reader.skipValue(); break;
										}
									}
									reader.endObject();
									break;
								default: reader.skipValue(); break;
							}
						}
						reader.endObject();
						// The mapping is added first, so the size read on the next line already
						// counts it. The first shadow entry gets index 1.
						config.addButtonMapping(bm);
						// This uses whatever config.key holds at this point. If "key" appears
						// after "shadow" in the entry, the prefix comes from an earlier value. For
						// example, with key "Q", the third entry becomes "Q:3".
						bm.macro = config.key + ":" + config.buttonMappings.size();
					}
					reader.endArray();
					break;
				}
				case "key": {
					config.key = readNullableString(reader);
					break;
				}
				case "type": {
					key = readNullableString(reader);
					// These are the codes stored in config.type, and the shadow functions above
					// reuse the same numbers. Change both tables together. An unlisted type string
					// leaves config.type unchanged.
					switch (key) {
						case "min_sight":
							config.type = 19;
							break;
						case "max_sight":
							config.type = 20;
							break;
						case "normal":
							config.type = 0;
							break;
						case "key_event":
							config.type = 30;
							break;
						case "double":
							config.type = 4;
							break;
						case "choose_sight":
							config.type = 12;
							break;
						case "mouse_keys":
							config.type = 27;
							break;
						case "toggle_simulator":
							config.type = 25;
							break;
						case "toggle_driver_mode":
							config.type = 16;
							break;
						case "toggle_mouse":
							config.type = 21;
							break;
						case "lock_driver_mode":
							config.type = 17;
							break;
						case "unlock_driver_mode":
							config.type = 18;
							break;
						case "fire_simulator":
							config.type = 26;
							break;
						case "general_setting":
							config.type = 14;
							break;
						case "mouse_link":
							config.type = 9;
							break;
						case "quick_setting":
							config.type = 13;
							break;
						case "mouse_function":
							config.type = 29;
							break;
						case "switch_weapon":
							config.type = 6;
							break;
						case "release":
							config.type = 3;
							break;
						case "moba_cancel":
							config.type = 23;
							break;
						case "toggle_auto_click":
							config.type = 24;
							break;
						case "toggle_osd":
							config.type = 15;
							break;
						case "mouse_assist":
							config.type = 28;
							break;
						case "repeat":
							config.type = 1;
							break;
						case "link":
							config.type = 5;
							break;
						case "increase_intensity":
							config.type = 10;
							break;
						case "decrease_intensity":
							config.type = 11;
							break;
						case "increase_intensity2":
							config.type = 33;
							break;
						case "decrease_intensity2":
							config.type = 34;
							break;
						case "press":
							config.type = 2;
							break;
						case "lock_vision":
							config.type = 8;
							break;
						case "extend_vision":
							config.type = 7;
							break;
						case "mouse_targeted":
							config.type = 22;
							break;
					}
					break;
				}
				case "link": {
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "occupied":
								config.linkOccupied = readBoolean(reader) ? 1 : 0;
								break;
							case "radius":
								config.linkRadius = reader.nextInt();
								break;
							case "reverse":
								config.linkReverse = readBoolean(reader) ? 1 : 0;
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					break;
				}
				case "frequency": {
					config.frequency = reader.nextInt();
					break;
				}
				case "desc": {
					config.desc = readNullableString(reader);
					break;
				}
				case "position": {
					// Unlike s_position, this Point is filled in place. A missing coordinate stays
					// at Point's default of 0.
					Point position = new Point();
					reader.beginObject();
					while (reader.hasNext()) {
						key = reader.nextName();
						switch (key) {
							case "x":
								position.x = reader.nextInt();
								break;
							case "y":
								position.y = reader.nextInt();
								break;
							default:
								reader.skipValue();
								break;
						}
					}
					reader.endObject();
					config.position = position;
					break;
				}

				default:
					// Unknown top-level keys are skipped whole, including nested objects and
					// arrays.
					reader.skipValue();
					break;
			}
		}
	}
}
