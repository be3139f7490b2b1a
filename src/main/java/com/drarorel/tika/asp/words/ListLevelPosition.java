package com.drarorel.tika.asp.words;

final class ListLevelPosition {
	private int levelNumber;
	  private int listId;

	  // The packed value holds the list id times nine plus the level number.
	  ListLevelPosition(int converted)
	  {
	    // For example, 23 unpacks to list id 2 and level number 5.
	    this.levelNumber = (converted % 9);
	    this.listId = (converted / 9);
	  }

	  final int getListLevelNumber()
	  {
	    return this.levelNumber;
	  }

	  final int getListId()
	  {
	    return this.listId;
	  }
}
