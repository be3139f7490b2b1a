/*
 * Describes one geometry path command as a type code and a repeat count, and works out how many
 * points that command accounts for.
 */
package tika.words;

import tika.words.internal.MessageFormatter;

final class PathCommand
{
	PathCommand()
	{
		this(-1, 0);
	}
	
	PathCommand(int _pathType, int _count)
	{
		this._pathType = _pathType;
		this._count = _count;
	}

	final int getPathType()
	{
		return _pathType;
	}
	
	final int getCount()
	{
		return _count;
	}
	
	@Override
	public final String toString()
	{
		return MessageFormatter.format("PathType: {0}, Count: {1}", new Object[] { _pathType, _count });
	}

	final int totalPoints()
	{
		// For example, type 1 with count 2 gives 0 + 3 * 2 = 6 points, while type 2 gives 1 + 0 *
		// count = 1; an unrecognized type makes pointsPerCommand throw, so this throws too.
		return leadingPoints() + pointsPerCommand() * _count;
	}

	private int leadingPoints()
	{
		switch (_pathType)
		{
			case 2:
				return 1;

			default:
				return  0;
		}
	}

	final int pointsPerCommand()
	{
		switch (_pathType)
		{
			case 0:
				return 1;

			case 1:
				return 3;

			case 2:
			case 3:
			case 4:
				return 0;

			case 161:
			case 162:
			case 163:
			case 164:
			case 165:
			case 166:
			case 167:
			case 168:
			case 169:
				return 1;

			case 170:
			case 171:
			case 172:
			case 173:
			case 174:
			case 175:
			case 176:
			case 177:
			case 178:
			case 179:
			case 180:
				return 0;

			case 181:
			case 182:
				return 1;

			default:
				throw new IllegalStateException("Unrecognized command in geometry path.");
		}
	}

	private int _pathType;
	private int _count;
}
