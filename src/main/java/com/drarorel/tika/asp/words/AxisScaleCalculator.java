/*
 * Computes the tick values for a numeric chart axis from data points whose first and last entries
 * give the data range. initRange settles the minimum, maximum and major unit once. layoutPoints
 * then runs up to four layout passes that snap the ends to the unit grid, count ticks and build
 * value points, widening the unit whenever the labels do not fit. Every helper reads and writes
 * the shared range fields below, so the order of calls inside initRange and inside each pass
 * matters.
 */
package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.DoubleUtil;
import com.drarorel.tika.asp.words.internal.FloatUtil;
import com.drarorel.tika.asp.words.internal.MathUtil;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.NumericConstants;

final class AxisScaleCalculator extends HintingPolicy {
	AxisScaleCalculator(ChartAxis axis) {
		super(axis);
	}

	/**
	 * A pass builds ticks only when there are at most 11 of them or requiresAdjustment holds. It
	 * is accepted when the unit is fixed, the labels are displaced or the measured label span
	 * fits. If no pass is accepted, the last built array is returned, which is still null when no
	 * pass built one.
	 */
	@Override
	protected final ChartValuePoint[] layoutPoints(ChartValuePoint[] data)
			throws Exception {
		initRange(data);

		ChartValuePoint[] ticks = null;
		for (int phase = 0; phase < 4; phase++) {
			// The first pass snaps the ends without growing them unless tick labels are spaced;
			// every later pass grows them.
			boolean end_extend = phase != 0 || axis.isTickLabelSpaced();
			extendEnds(end_extend);
			if (!maxIsAuto) {
				if (axis.isTickLabelSpaced()) {
					// With spaced tick labels, data that fits under one unit gets a computed
					// maximum of exactly that unit.
					if (dataMax <= majorUnit2) {
						maxValue = majorUnit2;
					}
				}
			}
			int tick_count = adjustTickCount();
			if (tick_count <= 11 || requiresAdjustment()) {
				// Only a non-growing pass with more than ten ticks pushes near ends out, and then
				// recounts because the range changed.
				if (tick_count > 10 && !end_extend) {
					adjustEndpoints();
					tick_count = adjustTickCount();
				}
				// Taking the larger decimal count of the unit and the minimum lets every tick min
				// + k*unit be rounded without losing digits.
				int decimals = Math.max(countDecimals(majorUnit2),
						countDecimals(minValue));
				double last_tick = tickValueAt(tick_count - 1, decimals);
				ticks = buildTicks(tick_count, last_tick, decimals);
				if (isLayoutAccepted(ticks, phase)) {
					return ticks;
				}
			}
			// Leading digits step 1 to 2, 2 to 5, then 5 or more to 10, so each failed pass widens
			// the unit.
			majorUnit2 = nextNiceStep(majorUnit2);
		}
		return ticks;
	}

	/**
	 * A computed end lying closer than 0.4 unit to its data is moved one unit outward; for
	 * example, max 10, data max 9 and unit 5 give 0.2, so max becomes 15.
	 */
	private void adjustEndpoints() {
		double upper_gap = Math.abs(maxValue - dataMax);
		double lower_gap = Math.abs(minValue - dataMin);
		int extend_hi = !DoubleUtil.isZero(upper_gap)
				&& upper_gap / majorUnit2 <= 0.4 && !maxIsAuto ? 1 : 0;
		int extend_lo = !DoubleUtil.isZero(lower_gap)
				&& lower_gap / majorUnit2 <= 0.4 && !minIsAuto ? 1 : 0;
		maxValue += extend_hi != 0 ? majorUnit2 : 0;
		minValue -= extend_lo != 0 ? majorUnit2 : 0;
	}

	private boolean isLayoutAccepted(ChartValuePoint[] data, int phase)
			throws Exception {
		if (majorUnitIsAuto) {
			return true;
		}
		if (axis.isLabelsDisplaced()) {
			return true;
		}
		if (isSpaceSufficient(data, phase)) {
			return true;
		}
		return false;
	}

	private ChartValuePoint[] buildTicks(int tick_count, double last_tick,
			int decimals) {
		ChartValuePoint[] data;
		// When the maximum is fixed and the grid stops short of it, an extra constant point at
		// maxValue closes the axis.
		if (maxIsAuto && last_tick < maxValue) {
			data = new ChartValuePoint[tick_count + 1];
			data[tick_count] = new ConstantDataPoint(tick_count, maxValue,
					false);
		} else {
			data = new ChartValuePoint[tick_count];
		}

		for (int tick_index = 0; tick_index < tick_count; tick_index++) {
			double tick_value = tickValueAt(tick_index, decimals);
			// Grid values past a fixed maximum are replaced by constant points at maxValue instead
			// of being dropped.
			if (!(maxIsAuto && tick_value > maxValue)) {
				data[tick_index] = new NumberFormatValue(tick_index,
						tick_value, this.axis.getFormatCode(),
						this.axis.getDisplayUnit().getScale());
			} else {
				data[tick_index] = new ConstantDataPoint(tick_index, maxValue,
						false);
			}
		}
		return data;
	}

	private int adjustTickCount() {
		int spacing = axis.getTickLabelSpacingIsAuto() ? 1 : axis
				.getTickLabelSpacing();
		// For example, min 0, max 100 and unit 20 give 5 + 1 = 6 ticks; if maxTickCount caps that,
		// the unit is recomputed as range / capped count.
		int tick_count = (int) MathUtil.clamp(
				Math.abs(maxValue - minValue) / majorUnit2, 0,
				NumericConstants.UPPER_LIMIT) + 1;
		int capped = maxTickCount(tick_count, spacing);
		majorUnit2 = capped != tick_count
				? (maxValue - minValue) / capped
				: majorUnit2;
		return capped;
	}

	private double tickValueAt(int tick_index, int decimals) {
		// Rounding removes drift such as 0.1 * 3 = 0.30000000000000004, which becomes 0.3 at one
		// decimal.
		double raw = minValue + majorUnit2 * tick_index;
		return MathUtil.round(raw, decimals);
	}

	/**
	 * Crosses at the maximum when all values are non-positive, at the minimum when all are
	 * non-negative, and otherwise at zero.
	 */
	@Override
	protected final double defaultCrossing() throws Exception {
		double max = getMax();
		if (max <= 0.0) {
			return getMax();
		} else {
			double min = getMin();
			if (min >= 0.0) {
				return getMin();
			}
			return 0.0;
		}
	}

	private boolean isSpaceSufficient(ChartValuePoint[] data, int phase)
			throws Exception {
		double available = axis.isSideAligned()
				? axis.getLayoutContext().getWidth()
				: axis.getLayoutContext().getHeight();
		if (available >= measureLabelSpace(data, phase)) {
			return true;
		} else {
			return false;
		}
	}

	private double measureLabelSpace(ChartValuePoint[] data, int phase)
			throws Exception {
		long packed = axis.measureLabels(data, phase);
		// The packed long carries the label size in the part read by unpackY and the line height
		// in its low 32 bits as float bits.
		float size = FloatUtil.unpackY(packed);
		float line_h = Float.intBitsToFloat((int) packed);
		int visible = 0;
		for (ChartValuePoint dp : data) {
			if (dp.isVisible()) {
				visible++;
			}
		}
		return computeSpan(size, visible, line_h);
	}

	private double computeSpan(float size, int visible, float line_h)
			throws Exception {
		if (axis.isSideAligned()) {
			// A spaced axis of a stacked plot needs neither the spare label slot nor the padding.
			boolean first_shift = axis.isTickLabelSpaced()
					&& axis.getParentContext().isStacked();
			float adjust = first_shift ? 0 : 152400;
			int visible_gaps = first_shift ? 0 : 1;
			return NodeUtils.normalize(size * (visible + visible_gaps))
					+ adjust;
		} else {
			// With a nonzero rotation the stacked line heights are projected by its cosine;
			// unrotated labels instead add estimateLabelSize.
			Angle rotation = (Angle) axis.getTextProperties()
					.getActiveFormat().getRawProperty(8);
			double effective = line_h * (visible + (axis.isTickLabelSpaced()
					? 1
					: 0));
			double adjusted = rotation != null
					&& !DoubleUtil.isZero(rotation.getRadians())
							? effective * Math.cos(rotation.getRadians())
							: effective + estimateLabelSize();
			return adjusted;
		}
	}

	/**
	 * Heights are tested from the largest band down, and heights of 500000 or less fall through to
	 * a factor of 5.
	 */
	private float estimateLabelSize() throws Exception {
		float height = axis.getLayoutContext().getHeight();
		float line_h = axis.measureFontLineSpacing();
		float factor;
		factor = height > 4400000 ? 5
				: height > 3700000 ? 3.72F
						: height > 3500000
								? 3.28F
								: height > 3400000
										? 2.9F
										: height > 2550000
												? 5.7F
												: height > 2500000
														? 12.2F
														: height > 2400000
																? 12.1F
																: height > 2000000
																		? 5.8F
																		: height > 1800000
																				? 7.8F
																				: height > 1500000
																						? 3
																						: height > 1400000
																								? 6
																								: height > 1100000
																										? 3.87F
																										: height > 1070000
																												? 4.5F
																												: height > 500000
																														? 3.87F
																														: 5;
		return line_h * factor;
	}

	/**
	 * Only computed ends are snapped. For a log-scale candidate on the matching side, the rounding
	 * direction flips, and a growing pass starts from the data bound.
	 */
	private void extendEnds(boolean grow) {
		if (!maxIsAuto) {
			boolean use_exact = isLogScaleCandidate() && dataMax >= 0;
			boolean round_up = use_exact ? !grow : grow;
			double seed = maxValue;
			if (use_exact && grow) {
				seed = dataMax;
			}
			maxValue = alignTick(true, seed, round_up);
		}
		if (!minIsAuto) {
			boolean use_exact = isLogScaleCandidate() && dataMax < 0;
			boolean round_up = use_exact ? !grow : grow;
			double seed = minValue;
			if (use_exact && grow) {
				seed = dataMin;
			}
			minValue = alignTick(false, seed, round_up);
		}
	}

	/**
	 * data must be non-empty, since its first and last values seed any computed end.
	 */
	private void initRange(ChartValuePoint[] data) {
		minIsAuto = !axis.getScaling().getMinimum().isAuto();
		maxIsAuto = !axis.getScaling().getMaximum().isAuto();
		majorUnitIsAuto = !axis.getMajorUnitIsAuto();
		minValue = minIsAuto
				? axis.getScaling().getMinimum().getValue()
				: data[0].getValue();
		maxValue = maxIsAuto
				? axis.getScaling().getMaximum().getValue()
				: data[data.length - 1].getValue();
		dataMax = maxValue;
		dataMin = minValue;
		// An axis crossing by default with a maximum of 1 treats that maximum as fixed.
		if (axis.isCrossesDefault()
				&& DoubleUtil.areEqual(maxValue, 1)) {
			maxIsAuto = true;
		}
		// The ends must be final before chooseMajorUnit runs, and expandRange needs the chosen
		// unit.
		applyDefaultEnds();
		fixInvertedRange();
		clampZeroRange();
		fixDegenerateRange();
		// 自定义布局下：0 到 1 之间的最小值保留两位小数
		if (axis.isCustomLayout() && minValue < 1 && minValue > 0) {
			minValue = roundTo2(minValue, 2);
			minIsAuto = true;
		}
		chooseMajorUnit();
		expandRange();
	}

	private void expandRange() {
		if (!isNarrowRange() || isSpecialAxisType()) {
			return;
		}
		if (majorUnitIsAuto) {
			// For example, data 100..110 with unit 2 gives pad (int)(10 / 4) = 2, so a positive
			// range loses 4 at the bottom.
			int pad = (int) (getDataRange() / (2.0 * majorUnit2));
			shiftEnds(0.0, pad);
		} else if (axis.isSideAligned()) {
			pickNiceUnit();
		} else if (axis.getCrossAxis().getType() != 2) {
			shiftEnds(0.0, 2.0);
		}
	}

	private void chooseMajorUnit() {
		if (majorUnitIsAuto) {
			majorUnit2 = axis.getMajorUnit();
		} else if (isLogScaleCandidate()) {
			chooseLogUnit();
		} else {
			// The tight mode is passed when the maximum is fixed or spaced labels are not
			// displaced.
			majorUnit2 = niceStep(minValue, maxValue, maxIsAuto
					|| (axis.isTickLabelSpaced() && !axis.isLabelsDisplaced()));
		}
	}

	private void fixDegenerateRange() {
		if (DoubleUtil.isZero(maxValue)
				&& DoubleUtil.isZero(minValue)) {
			// An all-zero range becomes a fixed 0..1.
			minIsAuto = maxIsAuto = true;
			maxValue = 1.0;
		}
	}

	private void clampZeroRange() {
		// Equal ends are anchored at zero, for example 5..5 becomes 0..5 and -3..-3 becomes -3..0.
		if (DoubleUtil.areEqual(minValue, maxValue)) {
			if (minValue >= 0) {
				minValue = 0.0;
				minIsAuto = true;
			} else {
				maxValue = 0.0;
				maxIsAuto = true;
			}
		}
	}

	private void fixInvertedRange() {
		// Runs only with a fixed unit and exactly one fixed end; the computed end is rebuilt one
		// unit away, so fixed min 10, max 4 and unit 2 give 10..12.
		if (minValue > maxValue && majorUnitIsAuto
				&& minIsAuto != maxIsAuto) {
			maxValue = maxIsAuto ? maxValue : minValue + axis.getMajorUnit();
			minValue = minIsAuto ? minValue : maxValue - axis.getMajorUnit();
			minIsAuto = maxIsAuto = true;
		}
	}

	/**
	 * For a positive maximum, headroom units go above and backfill units below; otherwise the
	 * roles swap.
	 */
	private void shiftEnds(double headroom, double backfill) {
		if (maxValue > 0.0) {
			maxValue += majorUnit2 * headroom;
			minValue -= majorUnit2 * backfill;
		} else {
			maxValue += majorUnit2 * backfill;
			minValue -= majorUnit2 * headroom;
		}
	}

	/**
	 * Tries decades from log_max + 1 down to log_max - 1. For range 10, the decade 100 gives ratio
	 * 0.315 < 1, and decade 10 gives ratio 3.15 > 2, so the unit is 1 * 2 = 2. If nothing matches,
	 * the unit stays at the last tried decade / 10.
	 */
	private void chooseLogUnit() {
		int log_max = (int) MathUtil.round(Math.log10(getDataRange()));
		int cycle_exp = log_max + 1;
		while (cycle_exp >= log_max - 1) {
			double ceiling = Math.pow(10, cycle_exp);
			double threshold = 0.31746031747 * ceiling;
			majorUnit2 = ceiling / 10.0;
			if (!(getDataRange() / threshold < 1)) {
				int[] bands = { 4, 2, 1 };
				for (int band : bands) {
					if (getDataRange() / threshold > band) {
						int factor = band == 4 ? 5 : band;
						majorUnit2 = (majorUnit2 * factor);
						return;
					}
				}
			}
			cycle_exp--;
		}
	}

	/**
	 * The first threshold that ratio exceeds, with bands tried from 10 down, picks the shift. For
	 * range 3, ratio 3 first exceeds 0.279 * 10, so shiftEnds(1, 2) runs. When none match, the
	 * ends stay unchanged.
	 */
	private void pickNiceUnit() {
		int exp = (int) MathUtil.round(Math.log10(getDataRange()));
		double base = Math.pow(10, exp);
		double ratio = getDataRange() / base;
		int[] bands = { 10, 5, 4, 2, 1 };
		for (int band : bands) {
			if (ratio > 0.465199999 * band) {
				shiftEnds(1.0, 2.0);
				return;
			}
			if (ratio > 0.404998666 * band) {
				shiftEnds(0.0, 2.0);
				return;
			}
			if (ratio > 0.372093023 * band) {
				shiftEnds(1.0, 1.0);
				return;
			}
			if (ratio > 0.31746031747 * band) {
				shiftEnds(0.0, 1.0);
				return;
			}
			if (ratio > 0.300000001 * band) {
				shiftEnds(0.0, 3.0);
				return;
			}
			if (ratio > 0.279069767 * band) {
				int zero_pad = band == 5 ? 1 : 2;
				shiftEnds(1.0, zero_pad);
				return;
			}
		}
	}

	/**
	 * Skipped for narrow ranges. A positive computed minimum or negative computed maximum is
	 * replaced by zero, or by roundedEnd when both the unit and the opposite scaling end are set.
	 */
	private void applyDefaultEnds() {
		if (!isNarrowRange()) {
			if (!minIsAuto) {
				if (minValue > 0) {
					minValue = !axis.getMajorUnitIsAuto()
							&& !axis.getScaling().getMaximum().isAuto()
									? roundedEnd(true)
									: 0.0;
					minIsAuto = true;
				}
			}
			if (!maxIsAuto) {
				if (maxValue < 0) {
					maxValue = !axis.getMajorUnitIsAuto()
							&& !axis.getScaling().getMinimum().isAuto()
									? roundedEnd(false)
									: 0.0;
					maxIsAuto = true;
				}
			}
		}
	}

	/**
	 * For example, endpoint 7 and unit 2 for the maximum give ceil(3.5) = 4, an overshoot of 8,
	 * and 7 - 8 = -1.
	 */
	private double roundedEnd(boolean is_max) {
		double endpoint = is_max
				? axis.getScaling().getMaximum().getValue()
				: axis.getScaling().getMinimum().getValue();
		double unit = axis.getMajorUnit();
		double overshoot = Math.abs(Math.ceil(endpoint / unit)) * unit;
		int dir = is_max ? -1 : 1;
		return endpoint + overshoot * dir;
	}

	// 固定保留两位小数，n 不参与计算
	private static double roundTo2(double value, double n) {
		double scale_pow = Math.pow(10.0, 2.0);
		value = value * scale_pow;
		value = MathUtil.round(value);
		return value / scale_pow;
	}

	/**
	 * Whole numbers of at least 1 have no decimals. Otherwise the value is scaled by powers of ten
	 * until integral, capped at 9; for example, 0.25 takes 2.5, then 25, and returns 2.
	 */
	private static int countDecimals(double value) {
		if (value >= 1) {
			double d2 = value - (int) value;
			if (DoubleUtil.isZero(d2)) {
				return 0;
			}
		}
		double probe = value;
		int n = 0;
		for (; !DoubleUtil.areEqual(probe, MathUtil.round(probe)); probe = value
				* Math.pow(10.0, n)) {
			if (n == 9) {
				break;
			}
			n++;
		}
		return n;
	}

	/**
	 * Steps from the opposite fixed nonzero end, or from zero, in whole units until the target is
	 * reached. For example, a maximum with source 97, unit 20 and a zero minimum targets 97 * 1.05
	 * = 101.85, so 80 and 100 are passed and 120 is returned.
	 */
	private double alignTick(boolean is_max, double source, boolean round_up) {
		double min_val = this.minValue;
		double max_val = this.maxValue;
		boolean max_is_auto = this.maxIsAuto;
		boolean min_is_auto = this.minIsAuto;
		double data_min = this.dataMin;
		double data_max = this.dataMax;
		double seed = is_max ? min_val : max_val;
		boolean is_auto = is_max ? min_is_auto : max_is_auto;
		double data_bound = is_max ? data_max : data_min;
		// When the opposite end is fixed and nonzero, the grid starts there and the data bound
		// replaces the supplied source.
		if (is_auto && !DoubleUtil.isZero(seed)) {
			source = data_bound;
		}
		if (DoubleUtil.isZero(source)) {
			return 0;
		} else {
			double origin = is_auto ? seed : 0;
			double sign = is_max ? 1 : -1;
			double quotient = (source - origin) / majorUnit2;
			int steps = (int) quotient;
			double candidate = origin + majorUnit2 * steps;
			double next_target;
			if (DoubleUtil.isZero(seed) && round_up
					&& !axis.isTickLabelSpaced()) {
				next_target = data_bound * 1.05;
			} else {
				next_target = source + sign
						* (round_up ? 0 : spacingPadding(majorUnit2));
			}
			while (sign * candidate < sign * next_target) {
				candidate += sign * majorUnit2;
			}
			return candidate;
		}
	}

	/**
	 * Padding grows with the span in units; range 100 with unit 20 gives 5 units and 20 * 0.2433 =
	 * 4.866.
	 */
	private double spacingPadding(double unit) {
		double far_end = maxIsAuto ? maxValue : dataMax;
		double near_end = minIsAuto ? minValue : dataMin;
		int tick_count = (int) MathUtil.round((far_end - near_end) / unit);
		return unit * paddingFactor(Math.abs(tick_count));
	}

	private static double paddingFactor(int n) {
		return 0.0475 * n + 0.0058;
	}

	private static double nextNiceStep(double value) {
		double base = Math.pow(10, (int) Math.floor(Math.log10(value)));
		int digit = (int) (value / base);
		if (digit == 1) {
			return 2 * base;
		}
		if (digit == 2) {
			return 5 * base;
		}
		return 10 * base;
	}

	/**
	 * For range 37, exp is 1 and ratio is 3.7, so the step is 5. For range 50, ratio 5 gives step
	 * 5 when tight and 10 otherwise.
	 */
	private static double niceStep(double min, double max, boolean tight) {
		double range = Math.abs(max - min);
		double log_r = Math.log10(range);
		int exp = (int) log_r;
		if (range * Math.pow(10, exp) < 1) {
			exp--;
		}
		if (exp < 0) {
			range = MathUtil.round(range, Math.abs(exp) + 1);
		}
		double truncated = Math.pow(10, exp);
		double ratio = range / truncated;
		if (tight && (DoubleUtil.areEqual(ratio, 1)
				|| DoubleUtil.areEqual(ratio, 2)
				|| DoubleUtil.areEqual(ratio, 5))) {
			return range / 10.0;
		}
		if (ratio >= 1 && ratio < 2) {
			return 2 * (truncated / 10.0);
		}
		if (ratio >= 2 && ratio < 5) {
			return 5 * (truncated / 10.0);
		}
		if (ratio >= 5 && ratio < 10) {
			return 10 * (truncated / 10.0);
		}
		return range / 10.0;
	}

	private boolean isSpecialAxisType() {
		return axis.getChart() != null && (axis.getChart().getChartType() == 6
				|| axis.getChart().getChartType() == 15);
	}

	/**
	 * Applies only when both ends are computed or the chart type is special. Same-sign data must
	 * keep its far end within 20% of its near end, so 100..115 is narrow and 100..130 is not.
	 */
	private boolean isNarrowRange() {
		if ((!minIsAuto && !maxIsAuto) || isSpecialAxisType()) {
			if (DoubleUtil.isZero(getDataRange())) {
				return false;
			}
			return (dataMin > 0 && dataMax <= 1.2 * dataMin) || (dataMax < 0 && dataMin >= 1.2 * dataMax);
		}
		return false;
	}

	private double getDataRange() {
		return Math.abs(dataMax - dataMin);
	}

	private boolean isLogScaleCandidate() {
		return isNarrowRange() && axis.isSideAligned()
				&& !isSpecialAxisType() && !majorUnitIsAuto;
	}

	/**
	 * Forces tick building for data spanning zero, narrow ranges, default crossing or any scaling
	 * or unit setting that is not auto.
	 */
	private boolean requiresAdjustment() {
		if (dataMin < 0 && dataMax > 0) {
			return true;
		}
		if (isNarrowRange()) {
			return true;
		}
		if (axis.isCrossesDefault()) {
			return true;
		}
		return !axis.getMajorUnitIsAuto()
				|| !axis.getScaling().getMaximum().isAuto()
				|| !axis.getScaling().getMinimum().isAuto();
	}

	private double minValue;
	private double maxValue;
	private double majorUnit2;
	private double dataMax;
	private double dataMin;
	/**
	 * True when the axis maximum is not auto, so maxValue holds the configured end; minIsAuto and
	 * majorUnitIsAuto follow the same inverted rule.
	 */
	private boolean maxIsAuto;
	private boolean minIsAuto;
	private boolean majorUnitIsAuto;
}
