package tika.words;

/**
 * Passes the name and value at entryIdx in the loader's data table to the content reader as an
 * argument.
 */
final class NamePairHandler extends PositionedReader
{
	@Override
	protected final void process(DocumentLoader loader, int entryIdx)
	{
		DocPropertyWriter dataTable = loader.getDataTable();
		// An index equal to the name count adds nothing.
		if (entryIdx == dataTable.names.getCount())
		{
			return;
		}
		String argName = dataTable.names.get(entryIdx);
		String argValue = dataTable.values.get(entryIdx);
		loader.getContentReader().addArgument(argName, argValue);
	}
}
