/*
 * OfficeArt container (record type 0xF005) that stores connector rules as ConnectorRuleRecord
 * children, keyed by the connector shape id. put appends a new record for each call, get scans the
 * children for the first matching one and converts it back to a ConnectorRule, and writeBody sets
 * the header instance to the number of children.
 */
package com.drarorel.tika.asp.words;

class ConnectorRuleContainer extends OfficeArtContainer implements IndexedStore
{
    ConnectorRuleContainer()
    {
        super(0xF005);
    }

    @Override
    final protected void writeBody(OfficeArtOutput output) throws Exception
    {
        super.writeBody(output);
        // The instance is assigned after the base body write, from the child count held at that
        // moment.
        getHeader().setInstance(getChildren().getCount());
    }

    @Override
    public final ConnectorRule get(int index)
    {
        // Linear search that returns the first child whose flags equal index, or null if none
        // does.
        for (int i = 0; i < getCount(); i++)
        {
            OfficeArtRecord child = getChildren().getRecord(i);
            ConnectorRuleRecord shapeRecord = null;
            // The match is on connectorShapeId, the value put stores from its index argument.
            if (child instanceof ConnectorRuleRecord && (shapeRecord = (ConnectorRuleRecord)child).connectorShapeId == index)
            {
                return shapeRecord.toProperties();
            }
        }
        return null;
    }

    @Override
    public final void put(int index, ConnectorRule value)
    {
        // Ids are 1-based, count + 1. Setting the same index twice adds a second record, and get
        // still returns the first.
        int id = getCount() + 1;
        // index goes in as connectorShapeId, the key get matches on; id becomes the record's
        // ruleId.
        ConnectorRuleRecord prop = new ConnectorRuleRecord(id, index, value);
        getChildren().addRecord(prop);
    }
}
