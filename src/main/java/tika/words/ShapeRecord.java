/*
 * Reads, writes and converts a fixed-layout binary shape record holding type codes, size, scale,
 * insets, packed flags, four borders and group, layer and blip ids. One constructor reads the
 * record from a stream, another builds it from a live shape. writeTo serializes it, and
 * applyToShape pushes its size and borders back onto a shape. A 90- or 270-degree rotation swaps
 * the two halves of a packed width/height pair, and 1000 serves as the unit scale.
 */
package tika.words;

import tika.words.internal.CollectionUtil;
import tika.words.internal.ColorValue;
import tika.words.internal.MathUtil;
import tika.words.internal.MathUtil2;
import tika.words.internal.PackedFloatPair;
import tika.words.internal.StreamReader;
import tika.words.internal.StreamWriter;

final class ShapeRecord
{
	/**
	 * Defaults for fields that are not read or set: style type 68 and unit scale 1000 on both
	 * axes.
	 */
	ShapeRecord()
	{
		_styleType = 68;
		_scaleX = 1000;
		_scaleY = 1000;
	}
	
	ShapeRecord(StreamReader _r)
		throws Exception
	{
		this();
		
		_version = _r.readInt();
		_styleType = (int)(0xffff & _r.readUnsignedShort());
		_shapeKind = (int)(0xffff & _r.readUnsignedShort());
		_fillType = (int)(0xffff & _r.readUnsignedShort());
		_strokeType = (int)(0xffff & _r.readUnsignedShort());
		_wrapType = (int)(0xffff & _r.readUnsignedShort());
		// These 14 bytes occupy the span that writeTo fills with the geometry type and zeros; they
		// are kept raw, and _geometryType is not set here.
		_extraData = _r.readBytes(14);
		_width = (int)(0xffff & _r.readUnsignedShort());
		_height = (int)(0xffff & _r.readUnsignedShort());
		_scaleX = (int)(0xffff & _r.readUnsignedShort());
		_scaleY = (int)(0xffff & _r.readUnsignedShort());
		_leftInset = _r.readShort();
		_topInset = _r.readShort();
		_rightInset = _r.readShort();
		_bottomInset = _r.readShort();
		// The flag word packs text flags in the low nibble, four booleans in bits 4 to 7 and extra
		// flags in the high byte; for example, 0x0135 gives text flags 5, both flips set, and
		// extra flags 1.
		int _flags = (int)(0xffff & _r.readUnsignedShort());
		_textFlags = _flags & 0x0f;
		_flipHorizontal = (_flags & 0x10) != 0;
		_flipVertical = (_flags & 0x20) != 0;
		_lockAspect = (_flags & 0x40) != 0;
		_hidden = (_flags & 0x80) != 0;
		_extraFlags = (_flags >> 0x08) & 0xff;
		
		// Style type 58 selects the current border layout; any other value is read with the legacy
		// layout.
		if (_styleType == 58)
		{
			NodeUtils.readBorder(_r, _leftBorder);
			NodeUtils.readBorder(_r, _topBorder);
			NodeUtils.readBorder(_r, _rightBorder);
			NodeUtils.readBorder(_r, _bottomBorder);
		}
		else
		{
			NodeUtils.readBorderLegacy(_r, _leftBorder);
			NodeUtils.readBorderLegacy(_r, _topBorder);
			NodeUtils.readBorderLegacy(_r, _rightBorder);
			NodeUtils.readBorderLegacy(_r, _bottomBorder);
		}
		
		_groupId = _r.readShort();
		_layerId = _r.readShort();
		_blipId = _r.readShort();
	}
	
	static long rotatePacked(long _packedSize, double _rotation)
	{
		long _result = _packedSize;
		// The angle is normalized and then truncated, so both -90 and 450.5 count as a quarter
		// turn; only then are the X half (low 32 bits) and the Y half swapped.
		switch ((int)normalizeAngle(_rotation))
		{
			case 90:
			case 270:
				_result = PackedFloatPair.packFloats(PackedFloatPair.unpackY(_packedSize), Float.intBitsToFloat((int)_packedSize));
				break;
		}

		return _result;
	}

	private static double normalizeAngle(double _angle)
	{
		// Java's % keeps the sign of the dividend, so -90 % 360 is -90 and needs 360 added to land
		// in the 0 to 360 range.
		double _result = _angle % 360;
		if (_result < 0)
			return _result + 360;

		return _result;
	}

	ShapeRecord(ShapeBase _shape)
		throws Exception
	{
		this();
		
		if (_shape.isHorizontalRule())
		{
			_shapeKind = 100;
			_geometryType = _shape.getShapeType() == 75
				? 12
				: 14;
		}
		else if (_shape.isWordArt())
		{
			_shapeKind = 100;
			_geometryType = 6;
		}
		else
		{
			switch (_shape.getShapeType())
			{
				case -2:
				case 201:
					_shapeKind = 100;
					_geometryType = 10;
					break;
					
				case 75:
					_shapeKind = ((Shape)_shape).getImageData().isLinkOnly()
						? 102
						: 100;
					_geometryType = 8;
					break;

				default:
					_shapeKind = 100;
					_geometryType = 2;
					break;
			}
		}

		if (_shape.isTopLevel())
		{
			// Top-level shapes go through CollectionUtil.toRoundedInt, while nested ones are
			// truncated by the cast, so 10.6 becomes 10 for a nested shape.
			_width = CollectionUtil.toRoundedInt(_shape.getWidth());
			_height = CollectionUtil.toRoundedInt(_shape.getHeight());
		}
		else
		{
			_width = (int)_shape.getWidth();
			_height = (int)_shape.getHeight();
		}
		
		ShapeLayout3 _attrs = _shape.getShapeAttrs();
		_leftBorder = (Border)_attrs.getProperty(4106);
		_topBorder = (Border)_attrs.getProperty(4107);
		_rightBorder = (Border)_attrs.getProperty(4108);
		_bottomBorder = (Border)_attrs.getProperty(4109);

		// Transform size with respect to rotation
		long _rotatedPacked = rotatePacked(_shape.getSizePacked(), _shape.getRotation());
		
		// Each scale is the rotation-adjusted packed size over the shape's size, times 1000; an
		// unrotated shape whose packed width equals its width gets 1000.
		_scaleX = (int)MathUtil2.round(Float.intBitsToFloat((int)_rotatedPacked) / _shape.getWidth() * 1000.0);
		_scaleY = (int)MathUtil2.round(PackedFloatPair.unpackY(_rotatedPacked) / _shape.getHeight() * 1000.0);
	}

	final void writeTo(StreamWriter _w)
		throws Exception
	{
		_w.writeInt(_version);
		_w.writeWord((short)_styleType);
		_w.writeWord((short)_shapeKind);
		_w.writeWord((short)_fillType);
		_w.writeWord((short)_strokeType);
		_w.writeWord((short)_wrapType);
		// The geometry type and three zero fields fill 14 bytes, matching the raw span the stream
		// constructor reads.
		_w.writeDword(_geometryType);
		_w.writeDword(0);
		_w.writeWord((short)0);
		_w.writeDword(0);
		_w.writeWord((short)_width);
		_w.writeWord((short)_height);
		_w.writeWord((short)_scaleX);
		_w.writeWord((short)_scaleY);
		_w.writeSignedWord((short)_leftInset);
		_w.writeSignedWord((short)_topInset);
		_w.writeSignedWord((short)_rightInset);
		_w.writeSignedWord((short)_bottomInset);
		
		int _flags = 0;
		_flags |= _textFlags;
		_flags |= _flipHorizontal ? 0x10 : 0;
		_flags |= _flipVertical ? 0x20 : 0;
		_flags |= _lockAspect ? 0x40 : 0;
		_flags |= _hidden ? 0x80 : 0;
		_flags |= (_extraFlags << 8);
		_w.writeWord((short)_flags);
		
		NodeUtils.export(_leftBorder, _w, false);
		NodeUtils.export(_topBorder, _w, false);
		NodeUtils.export(_rightBorder, _w, false);
		NodeUtils.export(_bottomBorder, _w, false);
		_w.writeSignedWord((short)_groupId);
		_w.writeSignedWord((short)_layerId);
		_w.writeSignedWord((short)_blipId);
	}

	final void applyToShape(ShapeBase _shape)
	{
		// Transform size with respect to rotation
		long _rotatedPacked = rotatePacked(PackedFloatPair.packFloats(_width, _height), _shape.getRotation());

		// Scale factors
		double _scaleFactorX =
			_width == 0 ? _scaleX : Float.intBitsToFloat((int)_rotatedPacked) / (_width - _leftInset - _rightInset) * 1000.0f;
		double _scaleFactorY =
			_height == 0 ? (double)_scaleY : PackedFloatPair.unpackY(_rotatedPacked) / (_height - _topInset - _bottomInset) * 1000.0f;

		// Each factor is the rotated extent over the inset-reduced extent, times 1000, and the
		// adjusted factor is the stored scale divided by it. Any value flagged by
		// MathUtil.isInvalid falls back to 1, and a zero width uses the stored scale directly,
		// which gives 1.
		double _adjustedScaleFactorX = MathUtil.isInvalid(_scaleFactorX) ? 1 : _scaleX / _scaleFactorX;
		double _adjustedScaleFactorY = MathUtil.isInvalid(_scaleFactorY) ? 1 : _scaleY / _scaleFactorY;

		double _scaleFactorXFinal = MathUtil.isInvalid(_adjustedScaleFactorX) ? 1 : _adjustedScaleFactorX;
		double _scaleFactorYFinal = MathUtil.isInvalid(_adjustedScaleFactorY) ? 1 : _adjustedScaleFactorY;

		// Flip scaling x and y for sidewise rotation
		boolean _sideways;
		switch ((int)normalizeAngle(_shape.getRotation()))
		{
			case 90:
			case 270:
				_sideways = true;
				break;
			default:
				_sideways = false;
				break;
		}		
		
		// Example: a 2000 by 1000 record with unit scales, rotated 90 degrees, gives factors 500
		// and 2000, adjusted to 2 and 0.5; after the swap the scaled size is 1000 wide and 2000
		// high, which is set as 50 by 100.
		double _scaledWidth = _width * (_sideways ? _scaleFactorYFinal : _scaleFactorXFinal);
		double _scaledHeight = _height * (_sideways ? _scaleFactorXFinal : _scaleFactorYFinal);

		_shape.setHeightRaw(_scaledHeight / 20.0d);
		_shape.setWidthRaw(_scaledWidth / 20.0d);
		_shape.applyRuleHeight();

		// Apply borders
		applyBorder(_topBorder, _shape, 4107, 924);
		applyBorder(_leftBorder, _shape, 4106, 923);
		applyBorder(_bottomBorder, _shape, 4109, 926);
		applyBorder(_rightBorder, _shape, 4108, 925);
	}

	private static void applyBorder(Border _border, ShapeBase _shape, int _fixedStyle, int _legacyStyle)
	{
		ShapeLayout3 _attrs = _shape.getShapeAttrs();
		// A legacy-style property, if present, gives its color to the border and is then removed,
		// so only the fixed-style property remains.
		if (_attrs.hasProperty(_legacyStyle))
		{
			// Apply color to border
			_border.setColorValue((ColorValue)_attrs.getRawValue(_legacyStyle));
			_attrs.remove(_legacyStyle);
		}
		
		_attrs.setProperty(_fixedStyle, _border);
	}
	
	final boolean isValid()
	{
		// A record is invalid only when both width and height are zero; a single zero dimension
		// still passes.
		if (_width == 0 && _height == 0)
			return false;
		
		return true;
	}
	
	int _version;
	int _styleType;
	int _shapeKind;
	private int _fillType;
	private int _strokeType;
	private int _wrapType;
	private int _geometryType;
	private byte[] _extraData;
	private int _width;
	private int _height;
	private int _leftInset;
	private int _topInset;
	private int _rightInset;
	private int _bottomInset;
	private int _textFlags;
	private boolean _flipHorizontal;
	private boolean _flipVertical;
	private boolean _lockAspect;
	private boolean _hidden;
	private int _extraFlags;
	
	private Border _leftBorder = new Border();
	private Border _topBorder = new Border();
	private Border _rightBorder = new Border();
	private Border _bottomBorder = new Border();
	
	private int _groupId;
	private int _layerId;
	private int _blipId;
	
	private int _scaleX;
	private int _scaleY;

	private static boolean initialized = false;
}
