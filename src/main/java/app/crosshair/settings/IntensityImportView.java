/*
 * Shows, in a floating panel, the list of intensity configurations that WeaponDetectorClient holds
 * for the current GameConfig author. Each row can be favorited, deleted after confirmation, or
 * applied through a dialog. That dialog counts each section's entries, lets the user pick weapons,
 * sections and a 0–300% ratio, and can first export a timestamped backup. The list is reloaded
 * from the detector after every change and after a pull-to-refresh. Applying goes through
 * applyIntensity, which commits, saves and refreshes the detector and closes DialogManager's
 * import view.
 */
package app.crosshair.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.miracletek.game.R;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.ixvivel.game.device.WeaponDetectorClient;
import com.ixvivel.game.device.WeaponDetectorClient.Intensity;
import com.ixvivel.game.device.WeaponDetectorClient.Intensity.Data;
import com.ixvivel.game.floatview.GameConfig;
import com.ixvivel.game.util.Device;
import com.ixvivel.game.util.JsonConverter;
import com.ixvivel.input.api.WeaponConfig.WeaponInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import common.AppUtils;
import ui.DialogStyler;

/**
 * Inflates its own layout in the constructor, but finds child views and builds the list only once
 * it is attached to a window.
 */
public final class IntensityImportView extends RelativeLayout
{
	public final Context context;
	/**
	 * Shared client that supplies, stores and applies intensities; every reload and action in this
	 * view goes through it.
	 */
	public final WeaponDetectorClient detector;
	/**
	 * Shown when the loaded array is empty and hidden otherwise; each reload path sets it again.
	 */
	public TextView emptyView;
	public SmartRefreshLayout refreshLayout;
	/**
	 * Current list snapshot read by the adapter by position. It is replaced by a fresh
	 * getIntensities call after a download, favorite toggle or delete, so the adapter must be
	 * notified after each replacement.
	 */
	public Intensity[] intensities;
	/**
	 * Created on each attach, so the callback and delete paths always notify the adapter that is
	 * bound to the list.
	 */
	public IntensityAdapter adapter;

	public IntensityImportView(Context context)
	{
		super(context);

		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.floatview_property_intensity_import, IntensityImportView.this);

		detector = WeaponDetectorClient.getInstance();
	}

	/**
	 * Runs on every attach, so the listeners, adapter and item decoration are set up again each
	 * time the panel is added.
	 */
	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		TextView backView = findViewById(R.id.import_back);
		backView.setOnClickListener(new BackClickListener());

		emptyView = findViewById(R.id.import_empty);

		refreshLayout = findViewById(R.id.refreshLayout);
		// Pull-to-refresh is handled by RefreshListener, which receives this view.
		refreshLayout.setRefreshHeader(new ClassicsHeader(context));
		refreshLayout.setEnableRefresh(true);
		refreshLayout.setOnRefreshListener(new RefreshListener(this));

		// Lists are keyed by the author read from GameConfig at this moment; the other reload
		// paths read it again, so an author change is picked up on the next reload.
		String author = GameConfig.getInstance().author;
		intensities = detector.getIntensities(author);

		if (intensities.length == 0)
		{
			emptyView.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyView.setVisibility(View.GONE);
		}

		adapter = new IntensityAdapter(context);
		RecyclerView itemListView = findViewById(R.id.list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		itemListView.setLayoutManager(layoutManager);
		itemListView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
		itemListView.setAdapter(adapter);

		// If the detector reports newer data for this author, a refresh starts at once, as if the
		// user had pulled down.
		if (detector.hasUpdate(GameConfig.getInstance().author))
		{
			refreshLayout.autoRefresh();
		}
	}

	/**
	 * Reloads the list once a download for an author finishes. The author passed in is not used;
	 * the list is fetched for the author currently in GameConfig.
	 */
	public final WeaponDetectorClient.DetectorCallback downloadCallback = new WeaponDetectorClient.DetectorCallback()
	{
		@Override
		public void onResult(String author, boolean success)
		{
			// Ends the refresh animation after a 750 ms delay rather than at once.
			refreshLayout.finishRefresh(750);

			String currentAuthor = GameConfig.getInstance().author;
			intensities = detector.getIntensities(currentAuthor);

			adapter.notifyDataSetChanged();

			if (intensities == null || intensities.length == 0)
			{
				emptyView.setVisibility(View.VISIBLE);
			}
			else
			{
				emptyView.setVisibility(View.GONE);
			}

			// The list is still reloaded and redrawn on failure; only the error message depends on
			// success.
			if (!success)
			{
				DialogManager.getInstance().showMessage(context, context.getString(R.string.download_config_failed), false);
			}
		}
	};

	/**
	 * Binds one row per entry of the outer intensities array and holds every per-row action.
	 */
	public final class IntensityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		public final LayoutInflater inflater;
		/**
		 * Ratio slider from the most recent apply dialog. It is assigned while that dialog is
		 * built and read when a dialog button applies.
		 */
		public SeekBar seekBar = null;

		public IntensityAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View itemView = inflater.inflate(R.layout.floatview_property_intensity_import_list_item, parent, false);
			return new ItemViewHolder(itemView);
		}

		/**
		 * Recycled holders keep their listeners from earlier binds, so every listener is set again
		 * here on each bind. The text, icons and markers are set only when the entry is non-null.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
		{
			Intensity intensity = intensities[position];
			ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
			if (intensity != null)
			{
				// Up to two lock marks are appended: one for locked == 1 and one for a non-empty
				// bound address. For example, a locked entry with an address shows two.
				itemViewHolder.titleView.setText(intensity.name + (intensity.locked == 1 ? "🔒" : "") + (TextUtils.isEmpty(intensity.boundAddress) ? "" : "🔒"));

				StringBuilder builder = new StringBuilder();
				builder.append(intensity.author).append("\n");
				builder.append(intensity.description);
				itemViewHolder.descView.setText(builder.toString());

				// Downloaded entries show a marker in place of the delete control; the others show
				// the delete control instead.
				if (intensity.downloaded)
				{
					itemViewHolder.downloadedView.setVisibility(View.VISIBLE);
					itemViewHolder.deleteView.setVisibility(View.GONE);
				}
				else
				{
					itemViewHolder.downloadedView.setVisibility(View.GONE);
					itemViewHolder.deleteView.setVisibility(View.VISIBLE);
				}

				int resId = intensity.favorite ? R.drawable.favorite_added : R.drawable.favorite;
				itemViewHolder.favoriteView.setImageResource(resId);
			}

			// Toggles the favorite in the detector, then reloads the whole list and redraws it,
			// since a favorite change can alter the list the detector returns.
			itemViewHolder.favoriteView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (intensity != null)
					{
						detector.setFavorite(intensity, !intensity.favorite);

						intensities = detector.getIntensities(GameConfig.getInstance().author);
						notifyDataSetChanged();
					}
				}
			});

			DeleteConfirmListener deleteConfirmListener = new DeleteConfirmListener(IntensityAdapter.this, intensity);
			itemViewHolder.deleteView.setOnClickListener(deleteConfirmListener);

			// Arrow drawables get their bounds from their minimum size. The arrow follows the
			// description's current visibility, which a recycled holder carries over from its last
			// toggle.
			Drawable arrowIconUp = context.getResources().getDrawable(R.drawable.ic_arrow_drop_up);
			arrowIconUp.setBounds(0, 0, arrowIconUp.getMinimumWidth(), arrowIconUp.getMinimumHeight());
			Drawable arrowIconDown = context.getResources().getDrawable(R.drawable.ic_arrow_drop_down);
			arrowIconDown.setBounds(0, 0, arrowIconDown.getMinimumWidth(), arrowIconDown.getMinimumHeight());
			if (itemViewHolder.descView.getVisibility() == View.VISIBLE)
			{
				itemViewHolder.descArrow.setImageDrawable(arrowIconUp);
			}
			else
			{
				itemViewHolder.descArrow.setImageDrawable(arrowIconDown);
			}
			DescToggleListener toggleListener = new DescToggleListener(itemViewHolder, arrowIconDown, arrowIconUp);
			itemViewHolder.titleLayout.setOnClickListener(toggleListener);

			String author = GameConfig.getInstance().author;
			// The author is captured at bind time and used by the backup export in the positive
			// button.
			itemViewHolder.applyView.setOnClickListener(new View.OnClickListener()
			{
				// State of one apply dialog, shared by its three buttons, the weapon selector
				// handler and the checkboxes. It is all reset when the dialog is built on each
				// click.
				private List<Integer> selectedIds = new ArrayList<>();
				WeaponInfo[] weaponInfos;
				boolean intensityOn;
				boolean startupOn;
				boolean adjustmentOn;
				boolean figureOn;

				@Override
				public void onClick(View v)
				{
					// Positive backs up the current config and then applies, negative applies
					// directly, and neutral closes the dialog. The content view is added below,
					// before the dialog is shown.
					AlertDialog okDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.intensity_import_s).setPositiveButton(R.string.intensity_export_then_apply_s, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// A locked entry bound to an address can be applied only when a device
							// state for that address exists, is connected and is not unbound.
							// Otherwise a warning is shown and nothing is applied. The other two
							// apply paths use the same check.
							if (intensity != null && intensity.locked == 1 && !TextUtils.isEmpty(intensity.boundAddress))
							{
								Device device = Device.getInstance();
								Device.DeviceState state = device.findStateByAddress(intensity.boundAddress);
								if (state == null || !device.isConnected(state.id) || state.unbound)
								{
									AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.apply_with_bound_address_warning).setNegativeButton(android.R.string.cancel, null).create();

									Window dialogWindow = alertDialog.getWindow();
									if (dialogWindow != null)
									{
										DialogStyler.styleWindow(dialogWindow);
									}

									AppUtils.show(alertDialog);

									return;
								}
							}

							WeaponDetectorClient detector = WeaponDetectorClient.getInstance();
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

							// The backup name embeds the current time, formatted with the US
							// locale for stable digits, so successive backups get distinct names.
							String backupIntensityName = context.getString(R.string.auto_backup_intensity, df.format(new Date()));
							String backupIntensityAuthor = context.getString(R.string.app_name);
							String backupIntensityDescription = context.getString(R.string.auto_backup_intensity_desc);

							// Without a weapon config there is nothing to back up, as when the
							// export fails.
							if (detector.config == null)
							{
								return;
							}
							// Applying happens only when the backup export reports success, so a
							// failed backup leaves the current config untouched.
							if (detector.exportIntensity(context, author, backupIntensityName, backupIntensityAuthor, backupIntensityDescription, "", detector.config.expiry, false, false, false, detector.config != null ? detector.config.locked : false, true, true, true, true, null, null))
							{
								// The seek bar's progress becomes the ratio, so 100 gives 1.0 and
								// 250 gives 2.5.
								applyIntensity(IntensityAdapter.this, intensity, selectedIds, intensityOn, startupOn, adjustmentOn, figureOn, seekBar.getProgress() / 100F);
							}
						}
					}).setNegativeButton(R.string.apply, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							if (intensity != null && intensity.locked == 1 && !TextUtils.isEmpty(intensity.boundAddress))
							{
								Device device = Device.getInstance();
								Device.DeviceState state = device.findStateByAddress(intensity.boundAddress);
								if (state == null || !device.isConnected(state.id) || state.unbound)
								{
									AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.apply_with_bound_address_warning).setNegativeButton(android.R.string.cancel, null).create();

									Window dialogWindow = alertDialog.getWindow();
									if (dialogWindow != null)
									{
										DialogStyler.styleWindow(dialogWindow);
									}

									AppUtils.show(alertDialog);

									return;
								}
							}

							applyIntensity(IntensityAdapter.this, intensity, selectedIds, intensityOn, startupOn, adjustmentOn, figureOn, seekBar.getProgress() / 100F);
						}
					}).setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					}).create();

					Window dialogWindow = okDialog.getWindow();
					// The dialog body, counts and controls are built only when a window exists and
					// the entry is non-null.
					if (dialogWindow != null && intensity != null)
					{
						DialogStyler.styleWindow(dialogWindow);

						View layout = LayoutInflater.from(context).inflate(R.layout.apply_intensity_ratio, null);

						okDialog.setView(layout, 0, 0, 0, 0);

						// Count the entries of each section, shown next to its checkbox
						int countIntensity = 0;
						int countStartup = 0;
						int countAdjustment = 0;
						int countFigure = 0;

						WeaponDetectorClient detector = WeaponDetectorClient.getInstance();

						List<WeaponInfo> weaponInfoList = new ArrayList<>();

						// One pass over the data entries fills the weapon list and the four
						// section counts shown beside the checkboxes.
						for (int i = 0; i < intensity.data.length; i++)
						{
							int id = intensity.data[i].id;
							// Entries with negative ids are skipped outright: they join no weapon
							// list and add to no count.
							if (id < 0)
							{
								continue;
							}

							WeaponInfo info;
							if (id < 1000)
							{
								info = detector.getWeaponInfo(id);
							}
							else
							{
								// Ids from 1000 up are built from the intensity data itself
								info = new WeaponInfo();
								Data data = intensity.data[i];
								info.id = data.id;
								info.name = data.name;
								info.shot = 0;
								info.switchable = false;
								info.continuous = true;
								info.editable = true;
								info.removable = true;
							}

							// A lookup that returns null leaves the weapon out of the selector,
							// but its sections below are still counted.
							if (info != null)
							{
								weaponInfoList.add(info);
							}

							// Intensity is parsed as a 5-level int array first. If that throws or
							// yields null, it is parsed again as a 4-level float array. Each value
							// of 0 or more counts as one entry, so negative values are treated as
							// unset.
							if (!intensity.data[i].ignoreIntensity)
							{
								int[][][][][] value = null;
								try
								{
									value = JsonConverter.fromJson(int[][][][][].class, intensity.data[i].intensity);
								}
								catch (Exception e)
								{
								}
								if (value == null)
								{
									try
									{
										float[][][][] floatValue = JsonConverter.fromJson(float[][][][].class, intensity.data[i].intensity);
										if (floatValue != null)
										{
											for (float[][][] f1 : floatValue)
											{
												for (float[][] f2 : f1)
												{
													for (float[] f3 : f2)
													{
														for (float f4 : f3)
														{
															if (f4 >= 0)
															{
																countIntensity += 1;
															}
														}
													}
												}
											}
										}
									}
									catch (Exception e)
									{
									}
								}
								else
								{
									for (int[][][][] is1 : value)
									{
										for (int[][][] is2 : is1)
										{
											for (int[][] is3 : is2)
											{
												for (int[] is4 : is3)
												{
													for (int is5 : is4)
													{
														if (is5 >= 0)
														{
															countIntensity += 1;
														}
													}
												}
											}
										}
									}
								}
							}

							// Startup counts only values above zero, unlike intensity, which also
							// counts zero.
							if (!intensity.data[i].ignoreStartup && intensity.data[i].accessoryStartup != null)
							{
								int[][][][][] value = null;
								try
								{
									value = JsonConverter.fromJson(int[][][][][].class, intensity.data[i].accessoryStartup);
								}
								catch (Exception e)
								{
								}
								if (value != null)
								{
									for (int j = 0; j < value.length; j++)
									{
										for (int k = 0; k < value[j].length; k++)
										{
											for (int l = 0; l < value[j][k].length; l++)
											{
												for (int m = 0; m < value[j][k][l].length; m++)
												{
													for (int n = 0; n < value[j][k][l][m].length; n++)
													{
														if (value[j][k][l][m][n] > 0)
														{
															countStartup += 1;
														}
													}
												}
											}
										}
									}
								}
							}

							// Adds at most two per entry: one for a non-empty vertical table and
							// one for a non-empty horizontal table.
							if (!intensity.data[i].ignoreAdjustment)
							{
								int[][] value = JsonConverter.fromJson(int[][].class, intensity.data[i].adjustment);
								if (value != null && value.length > 0)
								{
									countAdjustment += 1;
								}
								value = JsonConverter.fromJson(int[][].class, intensity.data[i].horizontalAdjustment);
								if (value != null && value.length > 0)
								{
									countAdjustment += 1;
								}
							}

							// Each factor group counts its 4-level array's values of 0 or more
							// when that array is present and parses. If not, it counts 1 when the
							// single scalar factor is above zero. For example, with no arrays and
							// both scalars positive, the entry adds 2.
							if (!intensity.data[i].ignoreFigure)
							{
								float[][][][] squatValue = null;
								if (intensity.data[i].squatFactors != null)
								{
									squatValue = JsonConverter.fromJson(float[][][][].class, intensity.data[i].squatFactors);
								}
								if (squatValue != null)
								{
									for (float[][][] f1 : squatValue)
									{
										for (float[][] f2 : f1)
										{
											for (float[] f3 : f2)
											{
												for (float f4 : f3)
												{
													if (f4 >= 0)
													{
														countFigure += 1;
													}
												}
											}
										}
									}
								}
								else
								{
									if (intensity.data[i].squatFactor > 0)
									{
										countFigure += 1;
									}
								}
								float[][][][] voldemortValue = null;
								if (intensity.data[i].voldemortFactors != null)
								{
									voldemortValue = JsonConverter.fromJson(float[][][][].class, intensity.data[i].voldemortFactors);
								}
								if (voldemortValue != null)
								{
									for (float[][][] f1 : voldemortValue)
									{
										for (float[][] f2 : f1)
										{
											for (float[] f3 : f2)
											{
												for (float f4 : f3)
												{
													if (f4 >= 0)
													{
														countFigure += 1;
													}
												}
											}
										}
									}
								}
								else
								{
									if (intensity.data[i].voldemortFactor > 0)
									{
										countFigure += 1;
									}
								}
							}
						}

						// Every weapon starts selected, so the label initially reads the "all"
						// form with the full count.
						weaponInfos = weaponInfoList.toArray(new WeaponInfo[weaponInfoList.size()]);
						selectedIds.clear();
						for (WeaponInfo info : weaponInfos)
						{
							selectedIds.add(info.id);
						}

						TextView selectWeaponView = layout.findViewById(R.id.select_weapon);
						selectWeaponView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						selectWeaponView.getPaint().setAntiAlias(true);
						// The selector reports its choice back through WeaponListHandler, which
						// replaces selectedIds and updates this label.
						selectWeaponView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								DialogManager manager = DialogManager.getInstance();
								manager.showWeaponSelector(weaponInfos, selectedIds, new WeaponListHandler(layout));
							}
						});

						TextView nameView = layout.findViewById(R.id.import_weapon_name);
						nameView.setText(weaponInfos.length == selectedIds.size() ? context.getString(R.string.export_weapon_all, selectedIds.size()) : context.getString(R.string.export_weapon_selected, selectedIds.size()));

						TextView interactiveModeView = layout.findViewById(R.id.interactive_mode);
						interactiveModeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						interactiveModeView.getPaint().setAntiAlias(true);
						interactiveModeView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The dialog is closed before the lock check, so a blocked entry
								// leaves no dialog open.
								okDialog.dismiss();

								if (intensity.locked == 1 && !TextUtils.isEmpty(intensity.boundAddress))
								{
									Device device = Device.getInstance();
									Device.DeviceState state = device.findStateByAddress(intensity.boundAddress);
									if (state == null || !device.isConnected(state.id) || state.unbound)
									{
										AlertDialog alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.apply_with_bound_address_warning).setNegativeButton(android.R.string.cancel, null).create();

										Window dialogWindow = alertDialog.getWindow();
										if (dialogWindow != null)
										{
											DialogStyler.styleWindow(dialogWindow);
										}

										AppUtils.show(alertDialog);

										return;
									}
								}

								// Clears the busy flag and closes the import panel before the
								// interactive panel opens. The interactive panel receives the
								// checkbox flags and weapon ids as they are at this moment.
								DialogManager manager = DialogManager.getInstance();
								manager.setBusy(false);
								IntensityImportView shownView = manager.importView;
								if (shownView != null)
								{
									manager.removeFloatView(shownView);
									manager.importView = null;
								}
								// If an interactive view already exists, nothing new is added.
								if (manager.interactiveView == null)
								{
									manager.interactiveView = new InteractiveImportView(context, intensityOn, startupOn, adjustmentOn, figureOn, selectedIds, intensity);
									// Layout params are built once and kept on the manager, so
									// later interactive views reuse the same position and flags.
									if (manager.interactiveParams == null)
									{
										WindowManager.LayoutParams params = new WindowManager.LayoutParams();
										manager.interactiveParams = params;
										params.format = PixelFormat.RGBA_8888;
										// Not focusable, so touches outside reach what lies below
										// and the panel takes no key focus. From Android P on, it
										// may also extend into the display cutout area.
										params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
										{
											params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
										}
										manager.interactiveParams.type = DialogManager.getOverlayType();
										WindowManager.LayoutParams interactiveParams = manager.interactiveParams;
										interactiveParams.gravity = Gravity.TOP | Gravity.START;
										interactiveParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
										interactiveParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
										// Anchored 10 px from the top-left corner.
										interactiveParams.x = 10;
										interactiveParams.y = 10;
									}
									manager.interactiveView.setParams(manager.interactiveParams);
									manager.addFloatView(manager.interactiveView, manager.interactiveParams);
									manager.refreshFloatViews();
								}
							}
						});

						// Each section checkbox starts on. Tapping its row flips the flag that the
						// apply paths read, and swaps the drawable to match.
						intensityOn = true;
						Button importIntensity = layout.findViewById(R.id.checkbox_import_intensity);
						View importIntensityLayout = layout.findViewById(R.id.ll_checkbox_import_intensity);
						importIntensityLayout.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								intensityOn = !intensityOn;
								importIntensity.setBackground(context.getDrawable(intensityOn ? R.drawable.float_setting_checkbox_yes : R.drawable.float_setting_checkbox_no));
							}
						});
						importIntensity.setBackground(intensityOn ? context.getDrawable(R.drawable.float_setting_checkbox_yes) : context.getDrawable(R.drawable.float_setting_checkbox_no));
						TextView importIntensityLabel = layout.findViewById(R.id.label_import_intensity);
						// The label shows the section count from the pass above, for example
						// "…(12)".
						importIntensityLabel.setText(context.getString(R.string.export_intensity) + "(" + countIntensity + ")");

						adjustmentOn = true;
						Button importAdjustment = layout.findViewById(R.id.checkbox_import_adjustment);
						View importAdjustmentLayout = layout.findViewById(R.id.ll_checkbox_import_adjustment);
						importAdjustmentLayout.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								adjustmentOn = !adjustmentOn;
								importAdjustment.setBackground(context.getDrawable(adjustmentOn ? R.drawable.float_setting_checkbox_yes : R.drawable.float_setting_checkbox_no));
							}
						});
						importAdjustment.setBackground(adjustmentOn ? context.getDrawable(R.drawable.float_setting_checkbox_yes) : context.getDrawable(R.drawable.float_setting_checkbox_no));
						TextView importAdjustmentLabel = layout.findViewById(R.id.label_import_adjustment);
						importAdjustmentLabel.setText(context.getString(R.string.export_adjustment) + "(" + countAdjustment + ")");

						figureOn = true;
						Button importFigure = layout.findViewById(R.id.checkbox_import_figure);
						View importFigureLayout = layout.findViewById(R.id.ll_checkbox_import_figure);
						importFigureLayout.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								figureOn = !figureOn;
								importFigure.setBackground(context.getDrawable(figureOn ? R.drawable.float_setting_checkbox_yes : R.drawable.float_setting_checkbox_no));
							}
						});
						importFigure.setBackground(figureOn ? context.getDrawable(R.drawable.float_setting_checkbox_yes) : context.getDrawable(R.drawable.float_setting_checkbox_no));
						TextView importFigureLabel = layout.findViewById(R.id.label_import_figure);
						importFigureLabel.setText(context.getString(R.string.export_figure) + "(" + countFigure + ")");

						startupOn = true;
						Button importStartup = layout.findViewById(R.id.checkbox_import_startup);
						View importStartupLayout = layout.findViewById(R.id.ll_checkbox_import_startup);
						importStartupLayout.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								startupOn = !startupOn;
								importStartup.setBackground(context.getDrawable(startupOn ? R.drawable.float_setting_checkbox_yes : R.drawable.float_setting_checkbox_no));
							}
						});
						importStartup.setBackground(startupOn ? context.getDrawable(R.drawable.float_setting_checkbox_yes) : context.getDrawable(R.drawable.float_setting_checkbox_no));
						TextView importStartupLabel = layout.findViewById(R.id.label_import_startup);
						importStartupLabel.setText(context.getString(R.string.export_startup) + "(" + countStartup + ")");

						TextView ratioText = layout.findViewById(R.id.ratio);
						seekBar = layout.findViewById(R.id.seekbar);

						// The range is 0 to 300, which maps to a ratio of 0.0 to 3.0; it starts at
						// 100, which is 1.0.
						seekBar.setMax(300);
						seekBar.setProgress(100);

						ratioText.setText(seekBar.getProgress() + "%");

						seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
							@Override
							public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
							{
								ratioText.setText(bar.getProgress() + "%");
							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar)
							{
							}

							@Override
							public void onStopTrackingTouch(SeekBar seekBar)
							{
							}
						});

						Button btnMinus = layout.findViewById(R.id.btn_minus);
						btnMinus.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								// The minus and plus buttons step by one and clamp to 0 and the
								// bar's max. They update the text directly as well as through the
								// change listener.
								int progress = seekBar.getProgress() - 1;

								if (progress < 0)
								{
									progress = 0;
								}

								seekBar.setProgress(progress);

								ratioText.setText(seekBar.getProgress() + "%");
							}
						});

						Button btnPlus = layout.findViewById(R.id.btn_plus);
						btnPlus.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								int progress = seekBar.getProgress() + 1;

								if (progress > seekBar.getMax())
								{
									progress = seekBar.getMax();
								}

								seekBar.setProgress(progress);

								ratioText.setText(seekBar.getProgress() + "%");
							}
						});

						// Button styling waits for the show event, since AlertDialog buttons are
						// only reachable once the dialog is shown.
						okDialog.setOnShowListener(new DialogInterface.OnShowListener()
						{
							@Override
							public void onShow(DialogInterface shownDialog)
							{
								Button importButton = okDialog.getButton(AlertDialog.BUTTON_POSITIVE);
								Button applyButton = DialogStyler.colorButton(context, R.color.colorAccent, importButton, okDialog, AlertDialog.BUTTON_NEGATIVE);
								Button cancelButton = DialogStyler.colorButton(context, R.color.colorAccent, applyButton, okDialog, AlertDialog.BUTTON_NEUTRAL);
								cancelButton.setTextColor(context.getResources().getColor(R.color.colorAccent));
							}
						});
					}

					AppUtils.show(okDialog);
				}

				// Receives the weapon selector's result. A message with what == 0 carries the new
				// list of ids in obj, and that list replaces the shared selection.
				private final class WeaponListHandler extends Handler
				{
					private final View rootView;

					@Override
					public void handleMessage(Message msg)
					{
						if (msg.what == 0)
						{
							List<Integer> ids = (List<Integer>) msg.obj;
							selectedIds = ids;
							TextView nameTextView = rootView.findViewById(R.id.import_weapon_name);
							nameTextView.setText(weaponInfos.length == selectedIds.size() ? context.getString(R.string.export_weapon_all, selectedIds.size()) : context.getString(R.string.export_weapon_selected, selectedIds.size()));
						}
					}

					WeaponListHandler(View view)
					{
						rootView = view;
					}
				}
			});
		}

		/**
		 * A null list is shown as empty rather than failing.
		 */
		@Override
		public int getItemCount()
		{
			return intensities == null ? 0 : intensities.length;
		}

		/**
		 * A detector that declines the data is reported the same way as a missing entry, and stops
		 * the flow. On success, the order is: message, close the import panel, lock warning,
		 * commit, refresh the settings view, then save and refresh the detector.
		 */
		public static void applyIntensity(IntensityAdapter adapter, Intensity intensity, List<Integer> selectedIds, boolean intensityOn, boolean startupOn, boolean adjustmentOn, boolean figureOn, float ratio)
		{
			IntensityImportView importView = adapter.outerView();

			if (intensity == null || intensity.data == null || !importView.detector.applyIntensityData(intensity.data, selectedIds, intensityOn, startupOn, adjustmentOn, figureOn, ratio, intensity.locked == 1, intensity.boundAddress, intensity.expiry))
			{
				DialogManager manager = DialogManager.getInstance();
				manager.showMessage(importView.context, importView.context.getResources().getString(R.string.apply_fail), true);
				return;
			}

			DialogManager manager = DialogManager.getInstance();
			manager.showMessage(importView.context, importView.context.getResources().getString(R.string.apply_success), true);

			IntensityImportView shownView = manager.importView;
			if (shownView != null)
			{
				manager.removeFloatView(shownView);
				manager.importView = null;
			}

			// Locked entries get a warning. If the applied config has an expiry above zero, it
			// shows the detector's remaining days; otherwise it shows the plain lock text.
			if (intensity.locked == 1)
			{
				AlertDialog warningDialog = new AlertDialog.Builder(importView.context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.warning).setMessage(importView.detector.config.expiry > 0 ? importView.context.getString(R.string.intensity_locked_expiry_warning, importView.detector.getRemainingDays()) : importView.context.getString(R.string.intensity_locked_warning)).setPositiveButton(android.R.string.ok, null).create();
				Window dialogWindow = warningDialog.getWindow();
				if (dialogWindow != null)
				{
					DialogStyler.styleWindow(dialogWindow);
				}
				AppUtils.show(warningDialog);
			}

			importView.detector.commitIntensity();

			// 刷新兵器数值
			IntensitySettings settingsView = DialogManager.getInstance().settingsView;
			// The settings view is refreshed only when it exists, after the commit, so it shows
			// the newly applied values.
			if (settingsView != null)
			{
				settingsView.refreshWeaponValues();
				settingsView.updateTitle();
			}

			importView.detector.saveConfig();
			importView.detector.refreshDetector();
		}

		/**
		 * Gives the static applyIntensity the enclosing view, for its context and detector.
		 */
		private IntensityImportView outerView()
		{
			return IntensityImportView.this;
		}

		/**
		 * Caches the row's child views once, so binding does not look them up again.
		 */
		public final class ItemViewHolder extends RecyclerView.ViewHolder
		{
			public final TextView titleView;
			public final TextView applyView;
			public final ImageView favoriteView;
			public final TextView descView;
			public final View downloadedView;
			public final View deleteView;
			public final View titleLayout;
			public final ImageView descArrow;

			public ItemViewHolder(View itemView)
			{
				super(itemView);
				titleView = itemView.findViewById(R.id.title);
				applyView = itemView.findViewById(R.id.apply);
				descView = itemView.findViewById(R.id.desc);
				titleLayout = itemView.findViewById(R.id.title_layout);
				descArrow = itemView.findViewById(R.id.desc_arrow_drop_down);
				downloadedView = itemView.findViewById(R.id.downloaded);
				deleteView = itemView.findViewById(R.id.delete);
				favoriteView = itemView.findViewById(R.id.favorite);
			}
		}

		/**
		 * Holds the row's entry at bind time and asks for confirmation before deleting it.
		 */
		public final class DeleteConfirmListener implements View.OnClickListener
		{
			private final IntensityAdapter adapter;
			private final Intensity intensity;

			public DeleteConfirmListener(IntensityAdapter adapter, Intensity intensity)
			{
				super();
				this.adapter = adapter;
				this.intensity = intensity;
			}

			@Override
			public void onClick(View view)
			{
				AlertDialog dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK).setTitle(R.string.warning).setMessage(R.string.intensity_delete_confirm).setPositiveButton(R.string.property_setting_macro_delete, new DeleteYesListener(this)).setNegativeButton(android.R.string.cancel, new DismissListener()).create();

				Window dialogWindow = dialog.getWindow();
				if (dialogWindow != null)
				{
					DialogStyler.styleWindow(dialogWindow);
				}

				AppUtils.show(dialog);
			}

			/**
			 * Deletes through the detector. Only a successful delete reloads the list, updates the
			 * empty view and shows the entry's name in a confirmation; a failed delete changes
			 * nothing.
			 */
			private final class DeleteYesListener implements DialogInterface.OnClickListener
			{
				private final DeleteConfirmListener deleteConfirm;

				DeleteYesListener(DeleteConfirmListener deleteConfirm)
				{
					super();
					this.deleteConfirm = deleteConfirm;
				}

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					GameConfig config = GameConfig.getInstance();
					if (detector.deleteIntensity(config.author, deleteConfirm.intensity))
					{
						// Notifies the view's current adapter rather than the one that created
						// this listener.
						intensities = detector.getIntensities(GameConfig.getInstance().author);
						IntensityImportView.this.adapter.notifyDataSetChanged();

						if (intensities == null || intensities.length == 0)
						{
							emptyView.setVisibility(View.VISIBLE);
						}
						else
						{
							emptyView.setVisibility(View.GONE);
						}

						DialogManager manager = DialogManager.getInstance();
						manager.showMessage(context, context.getString(R.string.intensity_deleted, deleteConfirm.intensity.name), true);
					}
				}
			}
		}
	}
}
