/*
 * Wraps an absolute-position tab as a tab span whose alignment and position stay fixed. The
 * factory turns the source tab's alignment and leader codes into this layer's codes. Continuation
 * parts are rebuilt from those values, the current leader and the state copied by copyStateTo.
 */
package gti.cn.tika.words;

final class AbsoluteTabEntity extends TabEntity {

	
    @Override
	final boolean isPositionTab() {
        return true;
    }


    private int alignment;
    private int tabPosition;


    /**
     * Alignment is converted before construction and the leader after it. Either converter throws
     * IllegalStateException on an unknown code, so an unsupported source tab yields no entity.
     */
    static AbsoluteTabEntity fromTab(AbsolutePositionTab entity) {
        final AbsoluteTabEntity span;
        span = new AbsoluteTabEntity(convertAlignment(entity.getAlignment()), entity.getTabPosition());

        span.setLeader(convertLeader(entity.getLeaderCharacter()));

        return span;
    }


    private AbsoluteTabEntity(int align, int position) {
        alignment = align;
        tabPosition = position;
    }


    final int getAlignment() {
        return alignment;
    }


    final int getTabPosition() {
        return tabPosition;
    }


    @Override
    final SpanEntity getNextPart2() throws Exception {
        final AbsoluteTabEntity result;
        result = new AbsoluteTabEntity(alignment, tabPosition);
        result.setLeader(getLeader());

        copyStateTo(result);
        return result;
    }
    
    /**
     * Remaps source leader codes 0 to 4 onto 1, 2, 5, 0 and 3. For example, source 3 becomes 0,
     * the same as TabEntity's default leader.
     */
    private static int convertLeader(int leader) {
    	int result = 0;
    	
    	switch (leader) {
    	case 0:
    		result = 1;
    		break;
    	case 1:
    		result = 2;
    		break;
    	case 2:
    		result = 5;
    		break;
    	case 3:
    		result = 0;
    		break;
    	case 4:
    		result = 3;
    		break;
    	default:
    		throw new IllegalStateException("Unexpected leader character value.");
    	}
    	return result;
    }
    
    
    /**
     * Each accepted code maps to itself, so this only checks that the value is 0, 1 or 2.
     */
    private static int convertAlignment(int alignment) {

    	int result = 0;
    	
    	switch (alignment) {
    	case 0:
       		result = 0;
    		break;
    	case 1:
       		result = 1;
    		break;
    	case 2:
       		result = 2;
    		break;
    	default:
    		throw new IllegalStateException("Unexpected alignment value.");
    	}
    	return result;
    }
}
