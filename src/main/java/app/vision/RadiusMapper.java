/*
 * Maps raw angles and radii to corrected values using two static lookup tables that are filled
 * once when the class loads. interpolateAngle first lets the base class adjust the angle through
 * normalizeAngle, then interpolates linearly in angleTable, whose keys run from 0 to 360 in steps
 * of 5. mapRadius turns a radius into a count of steps, each a twentieth of a width. It looks up a
 * ratio in the two ratio tables whose angle keys enclose the angle, blends between neighbouring
 * steps and then between the two angles, and scales the radius by that ratio and by a sensitivity
 * factor. scalePoint scales pixel coordinates by fixed factors per axis. The static initializer
 * adjusts ratioTables in place, and Java class initialization completes it before any of the
 * instance methods can run.
 */
package app.vision;

import android.graphics.PointF;
import android.util.SparseArray;
import app.angle.AngleConverter;

/**
 * Subclass of AngleConverter that supplies its own angle correction, point scaling and radius
 * mapping. The class and all three of its overrides are final, and every field is static, so all
 * instances share the same tables.
 */
public final class RadiusMapper extends AngleConverter {

    /**
     * Angle correction table: each key is a nominal angle in whole degrees, and each value is the
     * corrected angle that interpolateAngle returns at that key, differing from its key by at most
     * 0.9 degree. The reference is final but the SparseArray itself is mutable, so any write to it
     * changes the results for every instance.
     */
    public static final SparseArray<Float> angleTable = new SparseArray<>();
    /**
     * Outer key is an angle from 0 to 360 in steps of 5. Each inner table maps a radius step
     * count, starting at 1 with no gaps, to a ratio. After the static block's final loop, each
     * stored ratio equals its literal value minus 0.95 divided by the step, and mapRadius reads
     * only these adjusted values.
     */
    public static final SparseArray<SparseArray<Float>> ratioTables = new SparseArray<>();

    static {
        // Keys are inserted in ascending order, and SparseArray keeps its keys sorted in any case.
        // interpolateAngle relies on index order matching key order when it compares keyAt(i - 1)
        // with keyAt(i).
        angleTable.put(0,	0.0f);
        // Between 0 and 90 and between 180 and 270 each corrected value lies below its key, and
        // between 90 and 180 and between 270 and 360 it lies above. The keys 0, 90, 180, 270 and
        // 360 map to themselves.
        angleTable.put(5,	4.8f);
        angleTable.put(10,	9.7f);
        angleTable.put(15,	14.6f);
        angleTable.put(20,	19.6f);
        angleTable.put(25,	24.4f);
        angleTable.put(30,	29.35f);
        angleTable.put(35,	34.25f);
        angleTable.put(40,	39.25f);
        angleTable.put(45,	44.25f);
        angleTable.put(50,	49.25f);
        angleTable.put(55,	54.25f);
        angleTable.put(60,	59.35f);
        angleTable.put(65,	64.4f);
        angleTable.put(70,	69.6f);
        angleTable.put(75,	74.6f);
        angleTable.put(80,	79.7f);
        angleTable.put(85,	84.8f);
        angleTable.put(90,	90.0f);
        angleTable.put(95,	95.2f);
        angleTable.put(100,	100.3f);
        angleTable.put(105,	105.4f);
        angleTable.put(110,	110.4f);
        angleTable.put(115,	115.6f);
        angleTable.put(120,	120.65f);
        angleTable.put(125,	125.75f);
        angleTable.put(130,	130.75f);
        angleTable.put(135,	135.75f);
        angleTable.put(140,	140.75f);
        angleTable.put(145,	145.75f);
        angleTable.put(150,	150.65f);
        angleTable.put(155,	155.6f);
        angleTable.put(160,	160.4f);
        angleTable.put(165,	165.4f);
        angleTable.put(170,	170.3f);
        angleTable.put(175,	175.2f);
        angleTable.put(180,	180.0f);
        angleTable.put(185,	184.8f);
        angleTable.put(190,	189.8f);
        angleTable.put(195,	194.6f);
        angleTable.put(200,	199.4f);
        angleTable.put(205,	204.4f);
        angleTable.put(210,	209.2f);
        angleTable.put(215,	214.2f);
        angleTable.put(220,	219.1f);
        angleTable.put(225,	224.1f);
        angleTable.put(230,	229.1f);
        angleTable.put(235,	234.1f);
        angleTable.put(240,	239.2f);
        angleTable.put(245,	244.3f);
        angleTable.put(250,	249.5f);
        angleTable.put(255,	254.6f);
        angleTable.put(260,	259.7f);
        angleTable.put(265,	264.8f);
        angleTable.put(270,	270.0f);
        angleTable.put(275,	275.2f);
        angleTable.put(280,	280.3f);
        angleTable.put(285,	285.4f);
        angleTable.put(290,	290.5f);
        angleTable.put(295,	295.7f);
        angleTable.put(300,	300.8f);
        angleTable.put(305,	305.9f);
        angleTable.put(310,	310.9f);
        angleTable.put(315,	315.9f);
        angleTable.put(320,	320.9f);
        angleTable.put(325,	325.8f);
        angleTable.put(330,	330.8f);
        angleTable.put(335,	335.6f);
        angleTable.put(340,	340.6f);
        angleTable.put(345,	345.4f);
        angleTable.put(350,	350.2f);
        angleTable.put(355,	355.2f);
        // The entry at 360 closes the last interval, from 355 to 360. Without it, angles from 355
        // up to 360 would match no pair and would pass through interpolateAngle uncorrected.
        angleTable.put(360,	360.0f);

        // ratio tables keyed by angle, each keyed by radius step
        {
            // Each block declares a local angleTable that shadows the static field of the same
            // name, so the puts in these blocks fill a fresh inner ratio table and never touch the
            // angle correction table. Because every block creates its own SparseArray, no two
            // angle keys share an inner table, even where their values are identical.
            SparseArray<Float> angleTable = new SparseArray<>();
            // These literal ratios fall as the step grows, from about 1.2 at step 1 to about 0.33
            // at step 11. They are not the values mapRadius reads: the loop at the end of the
            // static block lowers each one first.
            angleTable.put(1, 1.2000246f);
            angleTable.put(2, 0.718759f);
            angleTable.put(3, 0.55837303f);
            angleTable.put(4, 0.48131853f);
            angleTable.put(5, 0.4326531f);
            angleTable.put(6, 0.40209708f);
            angleTable.put(7, 0.3786942f);
            angleTable.put(8, 0.3625194f);
            angleTable.put(9, 0.34779775f);
            angleTable.put(10, 0.3375268f);
            angleTable.put(11, 0.3295457f);
            // The table for key 0 holds the same values as the tables for 180 and 360, so angles
            // just above 0 and just below 360 blend towards the same ratios.
            ratioTables.put(0, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2030014f);
            angleTable.put(2, 0.7227426f);
            angleTable.put(3, 0.56172407f);
            angleTable.put(4, 0.48397115f);
            angleTable.put(5, 0.4367004f);
            angleTable.put(6, 0.4057891f);
            angleTable.put(7, 0.38370997f);
            angleTable.put(8, 0.36559466f);
            angleTable.put(9, 0.3539139f);
            angleTable.put(10, 0.3425012f);
            // The tables from 5 to 85 reappear in reverse order from 95 to 175; for example, 5
            // matches 175 and 85 matches 95. Both halves therefore produce the same ratios for
            // angles mirrored around 90.
            ratioTables.put(5, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2050657f);
            angleTable.put(2, 0.7227426f);
            angleTable.put(3, 0.56678224f);
            angleTable.put(4, 0.48573166f);
            angleTable.put(5, 0.43912682f);
            angleTable.put(6, 0.4104712f);
            angleTable.put(7, 0.3879351f);
            angleTable.put(8, 0.3710343f);
            angleTable.put(9, 0.35836878f);
            angleTable.put(10, 0.34925237f);
            ratioTables.put(10, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2078996f);
            angleTable.put(2, 0.72532743f);
            angleTable.put(3, 0.569435f);
            angleTable.put(4, 0.49149197f);
            angleTable.put(5, 0.44537196f);
            angleTable.put(6, 0.4146291f);
            angleTable.put(7, 0.39267278f);
            angleTable.put(8, 0.37598744f);
            angleTable.put(9, 0.36511382f);
            angleTable.put(10, 0.35643685f);
            ratioTables.put(15, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2116967f);
            angleTable.put(2, 0.7324017f);
            angleTable.put(3, 0.57263654f);
            angleTable.put(4, 0.49568778f);
            angleTable.put(5, 0.44952035f);
            angleTable.put(6, 0.41874257f);
            angleTable.put(7, 0.39798495f);
            angleTable.put(8, 0.38354716f);
            angleTable.put(9, 0.37218392f);
            angleTable.put(10, 0.363496f);
            ratioTables.put(20, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2153833f);
            angleTable.put(2, 0.7365825f);
            angleTable.put(3, 0.57865036f);
            angleTable.put(4, 0.4996849f);
            angleTable.put(5, 0.45562991f);
            angleTable.put(6, 0.42537734f);
            angleTable.put(7, 0.40452608f);
            angleTable.put(8, 0.39023593f);
            angleTable.put(9, 0.38028523f);
            // From 25 on the tables hold fewer steps: 9 here, 8 from 45 and 7 from 80. For a step
            // count beyond the last key, mapRadius falls back to the largest step present, so the
            // number of entries sets the radius at which the ratio stops changing.
            ratioTables.put(25, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2181153f);
            angleTable.put(2, 0.73772115f);
            angleTable.put(3, 0.5832908f);
            angleTable.put(4, 0.50607574f);
            angleTable.put(5, 0.45974723f);
            angleTable.put(6, 0.42991126f);
            angleTable.put(7, 0.412884f);
            angleTable.put(8, 0.39257127f);
            angleTable.put(9, 0.38800943f);
            ratioTables.put(30, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2235304f);
            angleTable.put(2, 0.74181885f);
            angleTable.put(3, 0.58465904f);
            angleTable.put(4, 0.512227f);
            angleTable.put(5, 0.4667347f);
            angleTable.put(6, 0.43763664f);
            angleTable.put(7, 0.41953698f);
            angleTable.put(8, 0.40669075f);
            angleTable.put(9, 0.39670217f);
            ratioTables.put(35, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2275842f);
            angleTable.put(2, 0.742619f);
            angleTable.put(3, 0.59270686f);
            angleTable.put(4, 0.5153591f);
            angleTable.put(5, 0.47438645f);
            angleTable.put(6, 0.4470708f);
            angleTable.put(7, 0.42755964f);
            angleTable.put(8, 0.41393566f);
            angleTable.put(9, 0.40489197f);
            ratioTables.put(40, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2321442f);
            angleTable.put(2, 0.7486537f);
            angleTable.put(3, 0.5992757f);
            angleTable.put(4, 0.52458656f);
            angleTable.put(5, 0.47977334f);
            angleTable.put(6, 0.4528437f);
            angleTable.put(7, 0.43487543f);
            angleTable.put(8, 0.42366406f);
            ratioTables.put(45, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2362465f);
            angleTable.put(2, 0.7557533f);
            angleTable.put(3, 0.60146147f);
            angleTable.put(4, 0.5287195f);
            angleTable.put(5, 0.48507467f);
            angleTable.put(6, 0.4589133f);
            angleTable.put(7, 0.44274333f);
            angleTable.put(8, 0.4314549f);
            ratioTables.put(50, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2366465f);
            angleTable.put(2, 0.7598409f);
            angleTable.put(3, 0.60828143f);
            angleTable.put(4, 0.53250176f);
            angleTable.put(5, 0.4905172f);
            angleTable.put(6, 0.46713427f);
            angleTable.put(7, 0.44897196f);
            angleTable.put(8, 0.43807656f);
            ratioTables.put(55, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2370054f);
            angleTable.put(2, 0.76426935f);
            angleTable.put(3, 0.6124002f);
            angleTable.put(4, 0.54026717f);
            angleTable.put(5, 0.49825805f);
            angleTable.put(6, 0.47025296f);
            angleTable.put(7, 0.45602965f);
            angleTable.put(8, 0.4440261f);
            ratioTables.put(60, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2460032f);
            angleTable.put(2, 0.7740356f);
            angleTable.put(3, 0.616714f);
            angleTable.put(4, 0.5450376f);
            angleTable.put(5, 0.50308263f);
            angleTable.put(6, 0.47700492f);
            angleTable.put(7, 0.46237016f);
            angleTable.put(8, 0.45206237f);
            ratioTables.put(65, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2474494f);
            angleTable.put(2, 0.7755339f);
            angleTable.put(3, 0.618485f);
            angleTable.put(4, 0.5451618f);
            angleTable.put(5, 0.5071499f);
            angleTable.put(6, 0.48189354f);
            angleTable.put(7, 0.46721932f);
            angleTable.put(8, 0.4551703f);
            ratioTables.put(70, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.248059f);
            angleTable.put(2, 0.77658606f);
            angleTable.put(3, 0.62322485f);
            angleTable.put(4, 0.5515617f);
            angleTable.put(5, 0.5085641f);
            angleTable.put(6, 0.4839228f);
            angleTable.put(7, 0.47069877f);
            angleTable.put(8, 0.457772f);
            ratioTables.put(75, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2504096f);
            angleTable.put(2, 0.7772587f);
            angleTable.put(3, 0.623648f);
            angleTable.put(4, 0.5535429f);
            angleTable.put(5, 0.5114805f);
            angleTable.put(6, 0.48754096f);
            angleTable.put(7, 0.47283393f);
            // The tables from 80 to 100 stop at step 7, the fewest between 0 and 180. At these
            // angles the radius part of the lookup stops changing from step 7 on, although the
            // blend with a neighbouring angle table can still vary the ratio.
            ratioTables.put(80, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2523971f);
            angleTable.put(2, 0.7817341f);
            angleTable.put(3, 0.62651736f);
            angleTable.put(4, 0.55453646f);
            angleTable.put(5, 0.51297754f);
            angleTable.put(6, 0.49047968f);
            angleTable.put(7, 0.47497445f);
            ratioTables.put(85, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.255063f);
            angleTable.put(2, 0.782525f);
            angleTable.put(3, 0.62668073f);
            angleTable.put(4, 0.5548839f);
            angleTable.put(5, 0.51350605f);
            angleTable.put(6, 0.4913733f);
            angleTable.put(7, 0.4753356f);
            // The table at 90 is the centre of the mirrored run. Its neighbours at 85 and 95 are
            // identical, so on both sides of 90 the angle blend moves between the same pair of
            // value sets.
            ratioTables.put(90, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2523971f);
            angleTable.put(2, 0.7817341f);
            angleTable.put(3, 0.62651736f);
            angleTable.put(4, 0.55453646f);
            angleTable.put(5, 0.51297754f);
            angleTable.put(6, 0.49047968f);
            angleTable.put(7, 0.47497445f);
            ratioTables.put(95, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2504096f);
            angleTable.put(2, 0.7772587f);
            angleTable.put(3, 0.623648f);
            angleTable.put(4, 0.5535429f);
            angleTable.put(5, 0.5114805f);
            angleTable.put(6, 0.48754096f);
            angleTable.put(7, 0.47283393f);
            ratioTables.put(100, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.248059f);
            angleTable.put(2, 0.77658606f);
            angleTable.put(3, 0.62322485f);
            angleTable.put(4, 0.5515617f);
            angleTable.put(5, 0.5085641f);
            angleTable.put(6, 0.4839228f);
            angleTable.put(7, 0.47069877f);
            angleTable.put(8, 0.457772f);
            ratioTables.put(105, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2474494f);
            angleTable.put(2, 0.7755339f);
            angleTable.put(3, 0.618485f);
            angleTable.put(4, 0.5451618f);
            angleTable.put(5, 0.5071499f);
            angleTable.put(6, 0.48189354f);
            angleTable.put(7, 0.46721932f);
            angleTable.put(8, 0.4551703f);
            ratioTables.put(110, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2460032f);
            angleTable.put(2, 0.7740356f);
            angleTable.put(3, 0.616714f);
            angleTable.put(4, 0.5450376f);
            angleTable.put(5, 0.50308263f);
            angleTable.put(6, 0.47700492f);
            angleTable.put(7, 0.46237016f);
            angleTable.put(8, 0.45206237f);
            ratioTables.put(115, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2370054f);
            angleTable.put(2, 0.76426935f);
            angleTable.put(3, 0.6124002f);
            angleTable.put(4, 0.54026717f);
            angleTable.put(5, 0.49825805f);
            angleTable.put(6, 0.47025296f);
            angleTable.put(7, 0.45602965f);
            angleTable.put(8, 0.4440261f);
            ratioTables.put(120, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2366465f);
            angleTable.put(2, 0.7598409f);
            angleTable.put(3, 0.60828143f);
            angleTable.put(4, 0.53250176f);
            angleTable.put(5, 0.4905172f);
            angleTable.put(6, 0.46713427f);
            angleTable.put(7, 0.44897196f);
            angleTable.put(8, 0.43807656f);
            ratioTables.put(125, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2362465f);
            angleTable.put(2, 0.7557533f);
            angleTable.put(3, 0.60146147f);
            angleTable.put(4, 0.5287195f);
            angleTable.put(5, 0.48507467f);
            angleTable.put(6, 0.4589133f);
            angleTable.put(7, 0.44274333f);
            angleTable.put(8, 0.4314549f);
            ratioTables.put(130, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2321442f);
            angleTable.put(2, 0.7486537f);
            angleTable.put(3, 0.5992757f);
            angleTable.put(4, 0.52458656f);
            angleTable.put(5, 0.47977334f);
            angleTable.put(6, 0.4528437f);
            angleTable.put(7, 0.43487543f);
            angleTable.put(8, 0.42366406f);
            ratioTables.put(135, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2275842f);
            angleTable.put(2, 0.742619f);
            angleTable.put(3, 0.59270686f);
            angleTable.put(4, 0.5153591f);
            angleTable.put(5, 0.47438645f);
            angleTable.put(6, 0.4470708f);
            angleTable.put(7, 0.42755964f);
            angleTable.put(8, 0.41393566f);
            angleTable.put(9, 0.40489197f);
            ratioTables.put(140, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2235304f);
            angleTable.put(2, 0.74181885f);
            angleTable.put(3, 0.58465904f);
            angleTable.put(4, 0.512227f);
            angleTable.put(5, 0.4667347f);
            angleTable.put(6, 0.43763664f);
            angleTable.put(7, 0.41953698f);
            angleTable.put(8, 0.40669075f);
            angleTable.put(9, 0.39670217f);
            ratioTables.put(145, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2181153f);
            angleTable.put(2, 0.73772115f);
            angleTable.put(3, 0.5832908f);
            angleTable.put(4, 0.50607574f);
            angleTable.put(5, 0.45974723f);
            angleTable.put(6, 0.42991126f);
            angleTable.put(7, 0.412884f);
            angleTable.put(8, 0.39257127f);
            angleTable.put(9, 0.38800943f);
            ratioTables.put(150, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2153833f);
            angleTable.put(2, 0.7365825f);
            angleTable.put(3, 0.57865036f);
            angleTable.put(4, 0.4996849f);
            angleTable.put(5, 0.45562991f);
            angleTable.put(6, 0.42537734f);
            angleTable.put(7, 0.40452608f);
            angleTable.put(8, 0.39023593f);
            angleTable.put(9, 0.38028523f);
            ratioTables.put(155, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2116967f);
            angleTable.put(2, 0.7324017f);
            angleTable.put(3, 0.57263654f);
            angleTable.put(4, 0.49568778f);
            angleTable.put(5, 0.44952035f);
            angleTable.put(6, 0.41874257f);
            angleTable.put(7, 0.39798495f);
            angleTable.put(8, 0.38354716f);
            angleTable.put(9, 0.37218392f);
            angleTable.put(10, 0.363496f);
            ratioTables.put(160, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2078996f);
            angleTable.put(2, 0.72532743f);
            angleTable.put(3, 0.569435f);
            angleTable.put(4, 0.49149197f);
            angleTable.put(5, 0.44537196f);
            angleTable.put(6, 0.4146291f);
            angleTable.put(7, 0.39267278f);
            angleTable.put(8, 0.37598744f);
            angleTable.put(9, 0.36511382f);
            angleTable.put(10, 0.35643685f);
            ratioTables.put(165, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2050657f);
            angleTable.put(2, 0.7227426f);
            angleTable.put(3, 0.56678224f);
            angleTable.put(4, 0.48573166f);
            angleTable.put(5, 0.43912682f);
            angleTable.put(6, 0.4104712f);
            angleTable.put(7, 0.3879351f);
            angleTable.put(8, 0.3710343f);
            angleTable.put(9, 0.35836878f);
            angleTable.put(10, 0.34925237f);
            ratioTables.put(170, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2030014f);
            angleTable.put(2, 0.7227426f);
            angleTable.put(3, 0.56172407f);
            angleTable.put(4, 0.48397115f);
            angleTable.put(5, 0.4367004f);
            angleTable.put(6, 0.4057891f);
            angleTable.put(7, 0.38370997f);
            angleTable.put(8, 0.36559466f);
            angleTable.put(9, 0.3539139f);
            angleTable.put(10, 0.3425012f);
            ratioTables.put(175, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2000246f);
            angleTable.put(2, 0.718759f);
            angleTable.put(3, 0.55837303f);
            angleTable.put(4, 0.48131853f);
            angleTable.put(5, 0.4326531f);
            angleTable.put(6, 0.40209708f);
            angleTable.put(7, 0.3786942f);
            angleTable.put(8, 0.3625194f);
            angleTable.put(9, 0.34779775f);
            angleTable.put(10, 0.3375268f);
            angleTable.put(11, 0.3295457f);
            // The values at 180 repeat those at 0 and 360. From here to 360 a second set of tables
            // begins, mirrored around 270 rather than 90 and reaching up to 12 steps.
            ratioTables.put(180, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.1975244f);
            angleTable.put(2, 0.71813595f);
            angleTable.put(3, 0.558346f);
            angleTable.put(4, 0.48156646f);
            angleTable.put(5, 0.43030077f);
            angleTable.put(6, 0.39837885f);
            angleTable.put(7, 0.3755786f);
            angleTable.put(8, 0.3584793f);
            angleTable.put(9, 0.34505665f);
            angleTable.put(10, 0.3343207f);
            angleTable.put(11, 0.3244058f);
            ratioTables.put(185, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2039127f);
            angleTable.put(2, 0.71717256f);
            angleTable.put(3, 0.5600347f);
            angleTable.put(4, 0.47881317f);
            angleTable.put(5, 0.43013334f);
            angleTable.put(6, 0.39768127f);
            angleTable.put(7, 0.37418967f);
            angleTable.put(8, 0.35619658f);
            angleTable.put(9, 0.34196293f);
            angleTable.put(10, 0.33101648f);
            angleTable.put(11, 0.3209498f);
            ratioTables.put(190, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.196441f);
            angleTable.put(2, 0.7210132f);
            angleTable.put(3, 0.5585106f);
            angleTable.put(4, 0.48027918f);
            angleTable.put(5, 0.43092483f);
            angleTable.put(6, 0.39802256f);
            angleTable.put(7, 0.37279704f);
            angleTable.put(8, 0.35498056f);
            angleTable.put(9, 0.34014237f);
            angleTable.put(10, 0.3282725f);
            angleTable.put(11, 0.3188617f);
            ratioTables.put(195, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2024078f);
            angleTable.put(2, 0.7218789f);
            angleTable.put(3, 0.5617095f);
            angleTable.put(4, 0.48054928f);
            angleTable.put(5, 0.42950702f);
            angleTable.put(6, 0.3961928f);
            angleTable.put(7, 0.37178376f);
            angleTable.put(8, 0.35347736f);
            angleTable.put(9, 0.33923945f);
            angleTable.put(10, 0.3262481f);
            angleTable.put(11, 0.316311f);
            ratioTables.put(200, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2057558f);
            angleTable.put(2, 0.725975f);
            angleTable.put(3, 0.5622658f);
            angleTable.put(4, 0.48041126f);
            angleTable.put(5, 0.43129903f);
            angleTable.put(6, 0.39855745f);
            angleTable.put(7, 0.37279972f);
            angleTable.put(8, 0.35413852f);
            angleTable.put(9, 0.33778003f);
            angleTable.put(10, 0.32582682f);
            angleTable.put(11, 0.3155728f);
            angleTable.put(12, 0.30713f);
            // 205 is the first angle with a twelfth step. The tables from 205 to 225 and from 315
            // to 335 reach 12 steps, the most of any in ratioTables.
            ratioTables.put(205, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2076714f);
            angleTable.put(2, 0.72710353f);
            angleTable.put(3, 0.56691515f);
            angleTable.put(4, 0.48254687f);
            angleTable.put(5, 0.43192744f);
            angleTable.put(6, 0.39818156f);
            angleTable.put(7, 0.3725319f);
            angleTable.put(8, 0.35329497f);
            angleTable.put(9, 0.33763653f);
            angleTable.put(10, 0.3261959f);
            angleTable.put(11, 0.314733f);
            angleTable.put(12, 0.30401f);
            ratioTables.put(210, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2097132f);
            angleTable.put(2, 0.7298388f);
            angleTable.put(3, 0.56841326f);
            angleTable.put(4, 0.4869829f);
            angleTable.put(5, 0.43464342f);
            angleTable.put(6, 0.39975253f);
            angleTable.put(7, 0.37336546f);
            angleTable.put(8, 0.3535754f);
            angleTable.put(9, 0.3381835f);
            angleTable.put(10, 0.32586995f);
            angleTable.put(11, 0.31486586f);
            angleTable.put(12, 0.3046f);
            ratioTables.put(215, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.216361f);
            angleTable.put(2, 0.7322268f);
            angleTable.put(3, 0.5681657f);
            angleTable.put(4, 0.48814675f);
            angleTable.put(5, 0.4366134f);
            angleTable.put(6, 0.40091696f);
            angleTable.put(7, 0.37656814f);
            angleTable.put(8, 0.35510242f);
            angleTable.put(9, 0.34036502f);
            angleTable.put(10, 0.32602146f);
            angleTable.put(11, 0.3143158f);
            angleTable.put(12, 0.3052997f);
            ratioTables.put(220, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.216361f);
            angleTable.put(2, 0.7322268f);
            angleTable.put(3, 0.5681657f);
            angleTable.put(4, 0.48814675f);
            angleTable.put(5, 0.4366134f);
            angleTable.put(6, 0.40091696f);
            angleTable.put(7, 0.37656814f);
            angleTable.put(8, 0.35510242f);
            angleTable.put(9, 0.34036502f);
            angleTable.put(10, 0.32602146f);
            angleTable.put(11, 0.3143158f);
            angleTable.put(12, 0.3052997f);
            // The 225 table repeats the 220 table value for value, so between 220 and 225 the
            // angle blend has no effect and the ratio depends on the radius alone. The same holds
            // between 315 and 320.
            ratioTables.put(225, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2211807f);
            angleTable.put(2, 0.7404181f);
            angleTable.put(3, 0.57861984f);
            angleTable.put(4, 0.491583f);
            angleTable.put(5, 0.44016632f);
            angleTable.put(6, 0.40454745f);
            angleTable.put(7, 0.3791059f);
            angleTable.put(8, 0.35814124f);
            angleTable.put(9, 0.34099406f);
            angleTable.put(10, 0.32739744f);
            ratioTables.put(230, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2216796f);
            angleTable.put(2, 0.7434546f);
            angleTable.put(3, 0.577729f);
            angleTable.put(4, 0.49614736f);
            angleTable.put(5, 0.442388f);
            angleTable.put(6, 0.40655336f);
            angleTable.put(7, 0.38023397f);
            angleTable.put(8, 0.35903192f);
            angleTable.put(9, 0.3412479f);
            ratioTables.put(235, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2306153f);
            angleTable.put(2, 0.74669117f);
            angleTable.put(3, 0.5789321f);
            angleTable.put(4, 0.49796337f);
            angleTable.put(5, 0.44643196f);
            angleTable.put(6, 0.40846226f);
            angleTable.put(7, 0.38289094f);
            angleTable.put(8, 0.360224f);
            ratioTables.put(240, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2312857f);
            angleTable.put(2, 0.7498683f);
            angleTable.put(3, 0.58285373f);
            angleTable.put(4, 0.49868366f);
            angleTable.put(5, 0.44818392f);
            angleTable.put(6, 0.41219023f);
            angleTable.put(7, 0.3824907f);
            angleTable.put(8, 0.36306036f);
            ratioTables.put(245, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.227193f);
            angleTable.put(2, 0.7540418f);
            angleTable.put(3, 0.58706254f);
            angleTable.put(4, 0.5035733f);
            angleTable.put(5, 0.4480652f);
            angleTable.put(6, 0.4122108f);
            angleTable.put(7, 0.38319084f);
            angleTable.put(8, 0.40924492f);
            ratioTables.put(250, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2384062f);
            angleTable.put(2, 0.7510459f);
            angleTable.put(3, 0.5891352f);
            angleTable.put(4, 0.5036522f);
            angleTable.put(5, 0.45083126f);
            angleTable.put(6, 0.412601f);
            angleTable.put(7, 0.3859218f);
            ratioTables.put(255, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2445253f);
            angleTable.put(2, 0.7527797f);
            angleTable.put(3, 0.58886945f);
            angleTable.put(4, 0.50328946f);
            angleTable.put(5, 0.45194444f);
            angleTable.put(6, 0.41463676f);
            angleTable.put(7, 0.38622895f);
            ratioTables.put(260, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2313989f);
            angleTable.put(2, 0.75376683f);
            angleTable.put(3, 0.59040654f);
            angleTable.put(4, 0.5040592f);
            angleTable.put(5, 0.45225126f);
            angleTable.put(6, 0.41376993f);
            angleTable.put(7, 0.3866927f);
            ratioTables.put(265, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2325637f);
            angleTable.put(2, 0.75377554f);
            angleTable.put(3, 0.58792f);
            angleTable.put(4, 0.5034471f);
            angleTable.put(5, 0.4515068f);
            angleTable.put(6, 0.4147968f);
            angleTable.put(7, 0.38589686f);
            // The 270 table has no mirror partner. 265 and 275 hold the same values, as do 260 and
            // 280, so the tables fall symmetrically on both sides of 270.
            ratioTables.put(270, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2313989f);
            angleTable.put(2, 0.75376683f);
            angleTable.put(3, 0.59040654f);
            angleTable.put(4, 0.5040592f);
            angleTable.put(5, 0.45225126f);
            angleTable.put(6, 0.41376993f);
            angleTable.put(7, 0.3866927f);
            ratioTables.put(275, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2445253f);
            angleTable.put(2, 0.7527797f);
            angleTable.put(3, 0.58886945f);
            angleTable.put(4, 0.50328946f);
            angleTable.put(5, 0.45194444f);
            angleTable.put(6, 0.41463676f);
            angleTable.put(7, 0.38622895f);
            ratioTables.put(280, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2384062f);
            angleTable.put(2, 0.7510459f);
            angleTable.put(3, 0.5891352f);
            angleTable.put(4, 0.5036522f);
            angleTable.put(5, 0.45083126f);
            angleTable.put(6, 0.412601f);
            angleTable.put(7, 0.3859218f);
            ratioTables.put(285, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.227193f);
            angleTable.put(2, 0.7540418f);
            angleTable.put(3, 0.58706254f);
            angleTable.put(4, 0.5035733f);
            angleTable.put(5, 0.4480652f);
            angleTable.put(6, 0.4122108f);
            angleTable.put(7, 0.38319084f);
            angleTable.put(8, 0.40924492f);
            ratioTables.put(290, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2312857f);
            angleTable.put(2, 0.7498683f);
            angleTable.put(3, 0.58285373f);
            angleTable.put(4, 0.49868366f);
            angleTable.put(5, 0.44818392f);
            angleTable.put(6, 0.41219023f);
            angleTable.put(7, 0.3824907f);
            angleTable.put(8, 0.36306036f);
            ratioTables.put(295, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2306153f);
            angleTable.put(2, 0.74669117f);
            angleTable.put(3, 0.5789321f);
            angleTable.put(4, 0.49796337f);
            angleTable.put(5, 0.44643196f);
            angleTable.put(6, 0.40846226f);
            angleTable.put(7, 0.38289094f);
            angleTable.put(8, 0.360224f);
            ratioTables.put(300, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2216796f);
            angleTable.put(2, 0.7434546f);
            angleTable.put(3, 0.577729f);
            angleTable.put(4, 0.49614736f);
            angleTable.put(5, 0.442388f);
            angleTable.put(6, 0.40655336f);
            angleTable.put(7, 0.38023397f);
            angleTable.put(8, 0.35903192f);
            angleTable.put(9, 0.3412479f);
            ratioTables.put(305, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2211807f);
            angleTable.put(2, 0.7404181f);
            angleTable.put(3, 0.57861984f);
            angleTable.put(4, 0.491583f);
            angleTable.put(5, 0.44016632f);
            angleTable.put(6, 0.40454745f);
            angleTable.put(7, 0.3791059f);
            angleTable.put(8, 0.35814124f);
            angleTable.put(9, 0.34099406f);
            angleTable.put(10, 0.32739744f);
            ratioTables.put(310, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.216361f);
            angleTable.put(2, 0.7322268f);
            angleTable.put(3, 0.5681657f);
            angleTable.put(4, 0.48814675f);
            angleTable.put(5, 0.4366134f);
            angleTable.put(6, 0.40091696f);
            angleTable.put(7, 0.37656814f);
            angleTable.put(8, 0.35510242f);
            angleTable.put(9, 0.34036502f);
            angleTable.put(10, 0.32602146f);
            angleTable.put(11, 0.3143158f);
            angleTable.put(12, 0.3052997f);
            ratioTables.put(315, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.216361f);
            angleTable.put(2, 0.7322268f);
            angleTable.put(3, 0.5681657f);
            angleTable.put(4, 0.48814675f);
            angleTable.put(5, 0.4366134f);
            angleTable.put(6, 0.40091696f);
            angleTable.put(7, 0.37656814f);
            angleTable.put(8, 0.35510242f);
            angleTable.put(9, 0.34036502f);
            angleTable.put(10, 0.32602146f);
            angleTable.put(11, 0.3143158f);
            angleTable.put(12, 0.3052997f);
            ratioTables.put(320, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2097132f);
            angleTable.put(2, 0.7298388f);
            angleTable.put(3, 0.56841326f);
            angleTable.put(4, 0.4869829f);
            angleTable.put(5, 0.43464342f);
            angleTable.put(6, 0.39975253f);
            angleTable.put(7, 0.37336546f);
            angleTable.put(8, 0.3535754f);
            angleTable.put(9, 0.3381835f);
            angleTable.put(10, 0.32586995f);
            angleTable.put(11, 0.31486586f);
            angleTable.put(12, 0.3046f);
            ratioTables.put(325, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2076714f);
            angleTable.put(2, 0.72710353f);
            angleTable.put(3, 0.56691515f);
            angleTable.put(4, 0.48254687f);
            angleTable.put(5, 0.43192744f);
            angleTable.put(6, 0.39818156f);
            angleTable.put(7, 0.3725319f);
            angleTable.put(8, 0.35329497f);
            angleTable.put(9, 0.33763653f);
            angleTable.put(10, 0.3261959f);
            angleTable.put(11, 0.314733f);
            angleTable.put(12, 0.30401f);
            ratioTables.put(330, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2057558f);
            angleTable.put(2, 0.725975f);
            angleTable.put(3, 0.5622658f);
            angleTable.put(4, 0.48041126f);
            angleTable.put(5, 0.43129903f);
            angleTable.put(6, 0.39855745f);
            angleTable.put(7, 0.37279972f);
            angleTable.put(8, 0.35413852f);
            angleTable.put(9, 0.33778003f);
            angleTable.put(10, 0.32582682f);
            angleTable.put(11, 0.3155728f);
            angleTable.put(12, 0.30713f);
            ratioTables.put(335, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2024078f);
            angleTable.put(2, 0.7218789f);
            angleTable.put(3, 0.5617095f);
            angleTable.put(4, 0.48054928f);
            angleTable.put(5, 0.42950702f);
            angleTable.put(6, 0.3961928f);
            angleTable.put(7, 0.37178376f);
            angleTable.put(8, 0.35347736f);
            angleTable.put(9, 0.33923945f);
            angleTable.put(10, 0.3262481f);
            angleTable.put(11, 0.316311f);
            ratioTables.put(340, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.196441f);
            angleTable.put(2, 0.7210132f);
            angleTable.put(3, 0.5585106f);
            angleTable.put(4, 0.48027918f);
            angleTable.put(5, 0.43092483f);
            angleTable.put(6, 0.39802256f);
            angleTable.put(7, 0.37279704f);
            angleTable.put(8, 0.35498056f);
            angleTable.put(9, 0.34014237f);
            angleTable.put(10, 0.3282725f);
            angleTable.put(11, 0.3188617f);
            ratioTables.put(345, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2039127f);
            angleTable.put(2, 0.71717256f);
            angleTable.put(3, 0.5600347f);
            angleTable.put(4, 0.47881317f);
            angleTable.put(5, 0.43013334f);
            angleTable.put(6, 0.39768127f);
            angleTable.put(7, 0.37418967f);
            angleTable.put(8, 0.35619658f);
            angleTable.put(9, 0.34196293f);
            angleTable.put(10, 0.33101648f);
            angleTable.put(11, 0.3209498f);
            ratioTables.put(350, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.1975244f);
            angleTable.put(2, 0.71813595f);
            angleTable.put(3, 0.558346f);
            angleTable.put(4, 0.48156646f);
            angleTable.put(5, 0.43030077f);
            angleTable.put(6, 0.39837885f);
            angleTable.put(7, 0.3755786f);
            angleTable.put(8, 0.3584793f);
            angleTable.put(9, 0.34505665f);
            angleTable.put(10, 0.3343207f);
            angleTable.put(11, 0.3244058f);
            ratioTables.put(355, angleTable);
        }
        {
            SparseArray<Float> angleTable = new SparseArray<>();
            angleTable.put(1, 1.2000246f);
            angleTable.put(2, 0.718759f);
            angleTable.put(3, 0.55837303f);
            angleTable.put(4, 0.48131853f);
            angleTable.put(5, 0.4326531f);
            angleTable.put(6, 0.40209708f);
            angleTable.put(7, 0.3786942f);
            angleTable.put(8, 0.3625194f);
            angleTable.put(9, 0.34779775f);
            angleTable.put(10, 0.3375268f);
            angleTable.put(11, 0.3295457f);
            // 360 repeats the table for 0, so an angle of exactly 360 yields the same ratio as 0.
            // mapRadius reaches this table through its explicit check for the last key.
            ratioTables.put(360, angleTable);
        }

        // subtract a fixed 76 from each ratio, relative to step * 80
        for (int i = 0; i < ratioTables.size(); i ++) {
            // Each inner table is adjusted in place. This loop runs once, during class
            // initialization, and turns the literal data above into the values mapRadius reads.
            SparseArray<Float> angleTable = ratioTables.valueAt(i);
            for (int j = 0; j < angleTable.size(); j ++) {
                // keyAt and valueAt walk the inner table by index in ascending step order. Every
                // inner table starts at step 1, so step * 80 is never zero in the division below.
                int step = angleTable.keyAt(j);
                float ratio = angleTable.valueAt(j);
                // In this loop the key is the radius step and the value is the stored ratio,
                // as the local names say. The formula reduces to ratio - 76 / (step * 80).
                // For step 1, 1.2000246 - 0.95 gives 0.2500246. For step 2, 0.718759 - 0.475 gives
                // 0.243759. For step 11, 0.3295457 - 0.0863636 gives about 0.2431821.
                float value = (ratio * (step * 80) - 76) / (step * 80);
                // setValueAt overwrites the ratio at the same index without changing the key or
                // the order, so the j loop stays valid while values change. Running the loop a
                // second time would lower every ratio by 0.95 / step again.
                angleTable.setValueAt(j, value);
            }
        }
    }

    /**
     * Corrects an angle by linear interpolation in angleTable after the base class has adjusted
     * it. The offset reaches the result only through normalizeAngle.
     */
    @Override
    public final float interpolateAngle(float angle, float offset) {
        // The parameter is reassigned so that the rest of the method works on the base class's
        // result. The table keys are whole degrees from 0 to 360, so only results in that range
        // are corrected below.
        angle = normalizeAngle(angle, offset);
        // Linear scan over the 72 intervals between the 73 keys. It starts at 1 so that index i -
        // 1 is always valid, and it returns at the first interval that contains the angle.
        for (int i = 1; i < angleTable.size(); i ++) {
            // Intervals include their lower key and exclude the upper one. An angle equal to a
            // key, such as 45, falls in the interval starting there and returns that key's value
            // exactly: 44.25 + (49.25 - 44.25) * 0 / 5 = 44.25.
            if (angle >= angleTable.keyAt(i - 1) && angle < angleTable.keyAt(i)) {
                // begin and end are the corrected values at the lower and upper key, and begin is
                // then reused to hold the interpolated result.
                float begin = angleTable.valueAt(i - 1);
                float end = angleTable.valueAt(i);
                // Worked example: angle 12.5 lies between keys 10 and 15, whose values are 9.7 and
                // 14.6, so the result is 9.7 + 4.9 * 2.5 / 5 = 12.15. Neighbouring keys always
                // differ by 5 in this table, so the divisor is never zero.
                begin += (end - begin) * (angle - angleTable.keyAt(i - 1)) / (angleTable.keyAt(i) - angleTable.keyAt(i - 1));
                return begin;
            }
        }
        // Angles below 0, at or above 360, or NaN are returned as normalizeAngle produced them. For
        // exactly 360 this equals the table value anyway.
        return angle;
    }

    /**
     * Scales integer pixel coordinates by different fixed factors per axis, halving x and taking
     * 0.564 of y. For (100, 200) the result is (50.0, about 112.8). No rounding is done, and a new
     * PointF is created on every call.
     */
    @Override
    public final PointF scalePoint(int x, int y) {
        // 0.564f is a float literal, so y * 0.564f is computed in float. Because 0.564 has no
        // exact binary form, results such as 112.8 carry a small rounding error.
        return new PointF(x * 0.500f, y * 0.564f);
    }

    // interpolates the ratio between the neighbouring angle tables and the radius steps
    @Override
    public final float mapRadius(float angle, float orgRadius, float sens, int _bodyWidth) {
        // step size is a twentieth of the width, truncated
        float bodyWidth = (int) (_bodyWidth / 20.0f);
        // Radius in units of steps: orgRadius 50 with _bodyWidth 400 gives a step of 20, so
        // bodyRadius is 2.5. _bodyWidth must be at least 20 for the step to be non-zero.
        float bodyRadius = orgRadius / bodyWidth;
        // The cast truncates towards zero, so 2.5 becomes step 2. Radii from 0 up to one step
        // become 0 and negative radii become 0 or less; the check below handles both.
        int bodyIndex = (int) bodyRadius;
        // Remainder in whole pixels, truncated: 50 % 20 gives 10, while 50.7 % 20 gives 10.7,
        // which becomes 10. The sub-pixel part is therefore dropped from the blend between steps.
        int bodyOffset = (int) (orgRadius % bodyWidth);
        // Default when no angle pair matches. A ratio of 1 leaves the radius unscaled apart from
        // sens.
        float ratio = 1.0f;
        // radii below one step use the first step
        if (bodyIndex < 1) {
            // Radii shorter than one step, and negative ones, use step 1's ratio with the
            // remainder cleared, so there is no blend towards step 2. For example, orgRadius 15
            // with a step of 20 uses the step 1 value unchanged.
            bodyIndex = 1;
            bodyOffset = 0;
        }

        // Logs the step and the remaining fraction of a step. bodyOffset / bodyWidth is a float
        // division because bodyWidth is a float, so a remainder of 10 with a step of 20 logs 0.5.
        DebugLog.logInfo("map radius: step = " + bodyIndex + ", remain = " + (bodyOffset / bodyWidth));
        // Angles in [0, 360] match a pair of neighbouring keys, 360 the last pair. Anything outside
        // that range, or NaN leaves ratio at 1.0, so the result is orgRadius * sens unchanged.
        for (int i = 1; i < ratioTables.size(); i ++) {
            // An angle matches the pair of keys that encloses it, with the lower key included. The
            // extra clause lets exactly 360 match the last pair, 355 and 360, which the strict
            // comparison alone would reject. The intervals do not overlap, so at most one pair
            // matches.
            if (angle >= ratioTables.keyAt(i - 1) && (angle < ratioTables.keyAt(i) || i == ratioTables.size() - 1 && angle == ratioTables.keyAt(i))) {
                // angleTable1 is the ratio table for the lower angle key; it is not the static
                // angleTable field.
                SparseArray<Float> angleTable1 = ratioTables.valueAt(i - 1);
                // indexOfKey returns a negative value when the step is absent. Each inner table's
                // keys run from 1 without gaps, so this happens only when bodyIndex lies beyond
                // the last step, such as step 9 at angle 80, where the table stops at 7.
                int index = angleTable1.indexOfKey(bodyIndex);
                if (index < 0) {
                    // Beyond the last step, the largest step's ratio is used, which keeps the
                    // ratio flat for long radii instead of failing the lookup.
                    index = angleTable1.size() - 1;
                }
                // begin starts as the ratio for the lower angle key at the current step. It is
                // then moved towards the next step by the fraction bodyOffset / bodyWidth.
                float begin = angleTable1.valueAt(index);
                // With no remainder, the step's value is used directly. The remainder is also 0
                // whenever bodyIndex was clamped to 1 above.
                if (bodyOffset > 0) {
                    index = angleTable1.indexOfKey(bodyIndex + 1);
                    if (index >= 0) {
                        // Blend between step n and step n + 1. In the 0 table, step 2 is 0.243759
                        // and step 3 about 0.2417064 after adjustment, so half a step gives about
                        // 0.2427327. When step n + 1 is missing, including after the fallback to
                        // the last step, begin keeps the value for step n.
                        begin += (angleTable1.valueAt(index) - begin) * bodyOffset / bodyWidth;
                    }
                }
                
                // The table for the upper angle key is read the same way, with the same step,
                // fallback and blend, so both tables contribute values for the same radius before
                // the angle blend.
                SparseArray<Float> angleTable2 = ratioTables.valueAt(i);
                index = angleTable2.indexOfKey(bodyIndex);
                if (index < 0) {
                    index = angleTable2.size() - 1;
                }
                float end = angleTable2.valueAt(index);
                if (bodyOffset > 0) {
                    index = angleTable2.indexOfKey(bodyIndex + 1);
                    if (index >= 0) {
                        // In the 5 table, step 2 is 0.2477426 and step 3 about 0.2450574 after
                        // adjustment, so half a step gives about 0.2464.
                        end += (angleTable2.valueAt(index) - end) * bodyOffset / bodyWidth;
                    }
                }
                // Blend between the two angle keys. For angle 2.5 between keys 0 and 5, the ratio
                // is 0.2427327 + (0.2464 - 0.2427327) * 2.5 / 5, about 0.2445663. At exactly 360
                // the fraction is 1, so the ratio equals end, the value from the 360 table.
                ratio = begin + (end - begin) * (angle - ratioTables.keyAt(i - 1)) / (ratioTables.keyAt(i) - ratioTables.keyAt(i - 1));
                // Leaves the loop at the first matching pair, so ratio holds the blended value
                // from that pair.
                break;
            }
        }
        // Continuing the example, orgRadius 50 with a ratio of about 0.2445663 gives about 12.23
        // before sens is applied.
        float result = orgRadius * ratio;
        // The logged result is the radius before sens is applied, so it differs from the return
        // value unless sens is 1.
        DebugLog.logInfo("map radius: mappedRatio = " + ratio + ", " + orgRadius + " => " + result);
        // sens multiplies the mapped radius last. With sens 2 the example returns about 24.46, and
        // sens 0 returns 0 whatever the tables hold.
        return result * sens;
    }
}
