package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.MessageFormatter;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

//HtmlTokenizer
final class HtmlTokenizer {
    //构造函数
    HtmlTokenizer(String html, FeatureRegistry p_evaluator) {
        this.reader = new TextCursor(html);
        this.state= 12;
        this.evaluator = p_evaluator;
    }
    
    final HtmlToken read(boolean p_strictMode) throws Exception {
    	this.dataBuffer.length();
        if (this.currentToken == null) {
            this.tokenize(p_strictMode);
        }
        if (this.dataBuffer.length() > 0) {
            String text = this.dataBuffer.toString();
            this.dataBuffer.setLength(0);
            return new HtmlTextToken(text);
        }
        TagNode tag = NodeUtils.castNode(this.currentToken, TagNode.class);
        this.lastStartTagName = (tag != null && tag.isInline()) ? tag.getName() : "";
        HtmlToken token = this.currentToken;
        if (this.currentToken.getType() != 4) {
            this.currentToken = null;
        }
        return token;
    }
    
    final void enterRcdataState() {
        this.setState(18);
    }
    
    final void enterPlaintextState() {
        this.setState(20);
    }
    
    final void enterRawtextState() {
        this.setState(19);
    }
    
    final void enterScriptDataState() {
        this.setState(21);
    }
    
    //状态setter
    private void setState(int state) {
    	lastStartTagName.length();
        this.state = state;
    }
  
    private void tokenize(boolean p_strictMode) throws Exception {
    	do {
    		reader.advance();
    		//EnterDataState
            if(state == 12)
            {
            	switch (reader.getCurrent()) {
                case '<':
                {
                	state = 17;
                    break;
                }
                case '\uffff':
                {
                	emitEof();
                    return;
                }
                case '&':
                {
                	NodeUtils.append(this.dataBuffer, readCharRef(false));
                    break;
                }
                default:
                {
                	this.dataBuffer.append(this.reader.getCurrent());
                    break;
                }
                }
            }
            else if(state == 17)
            {
            	if (StringUtil2.isAsciiAlpha(reader.getCurrent())) {
                	createTag(true);
                	tagName.append(StringUtil2.toLowerChar(reader.getCurrent()));
                	state = 16;
                    continue;
                }
                switch (reader.getCurrent()) {
                case '/':
                {
                	state = 14;
                    break;
                }
                case '!':
                {
                	state = 15;
                    break;
                }
                case '?':
                {
                	state = 9;
                	reader.retreat();
                    break;
                }
                default:
                {
                	state = 12;
                	dataBuffer.append('<');
                	reader.retreat();
                    break;
                }
                }
            }
            else if(state == 16)
            {
            	switch (StringUtil2.toLowerChar(reader.getCurrent())) {
                case ' ':
                case '\t':
                case '\n':
                case '\u000c':
                {
                	state = 6;
                    break;
                }
                case '/':
                {
                	state = 22;
                    break;
                }
                case '>':
                {
                	state = 12;
                	emitTag();
                    return;
                }
                case '\uffff':
                {
                	state = 12;
                	reader.retreat();
                    break;
                }
                default:
                {
                	tagName.append(nullToReplacement(StringUtil2.toLowerChar(reader.getCurrent())));
                    break;
                }
                }
            }
            else if(state == 14)
            {
            	if (StringUtil2.isAsciiAlpha(reader.getCurrent())) {
                	createTag(false);
                	tagName.append(StringUtil2.toLowerChar(reader.getCurrent()));
                	state = 16;
                    continue;
                }
                switch (reader.getCurrent()) {
                case '>':
                {
                	state = 12;
                    break;
                }
                case '\uffff':
                {
                	state = 12;
                	NodeUtils.append(this.dataBuffer, "</");
                	reader.retreat();
                    break;
                }
                default:
                {
                	state = 9;
                	reader.retreat();
                    break;
                }
                }
            }
            else if(state == 9)
            {
            	HtmlToken bcComment = readBogusComment();
                currentToken = bcComment;
                state = 12;
                return;
            }
            else if(state == 22)
            {
            	switch (reader.getCurrent()) {
                case '>':
                {
                	state = 12;
                	selfClosing = true;
                	emitTag();
                    return;
                }
                case '\uffff':
                {
                	state = 12;
                	reader.retreat();
                    break;
                }
                default:
                {
                	state = 6;
                	reader.retreat();
                    break;
                }
                }
            }
            else if(state == 6)
            {
            	switch (StringUtil2.toLowerChar(reader.getCurrent())) {
                case ' ':
                case '\t':
                case '\n':
                case '\u000c':
                {
                	
                    break;
                }
                case '>':
                {
                	state = 12;
                	emitTag();
                    return;
                }
                case '\uffff':
                {
                	state = 12;
                	reader.retreat();
                    break;
                }
                case '/':
                {
                	state = 22;
                    break;
                }
                default:
                {
                	finishAttribute();
                	attributeName.append(nullToReplacement(StringUtil2.toLowerChar(reader.getCurrent())));
                	state = 2;
                    break;
                }
                }
            }
            else if(state == 2)
            {
            	switch (StringUtil2.toLowerChar(reader.getCurrent())) {
                case ' ':
                case '\t':
                case '\n':
                case '\u000c':
                {
                	state = 1;
                    break;
                }
                case '=':
                {
                	state = 7;
                    break;
                }
                case '>':
                {
                	state = 12;
                	emitTag();
                    return;
                }
                case '\uffff':
                {
                	state = 12;
                	reader.retreat();
                    break;
                }
                case '/':
                {
                	state = 22;
                    break;
                }
                default:
                {
                	attributeName.append(nullToReplacement(StringUtil2.toLowerChar(reader.getCurrent())));
                    break;
                }
                }
            }
            else if(state == 7)
            {
            	switch (reader.getCurrent()) {
                case '\"':
                {
                	state = 3;
                    break;
                }
                case '\'':
                {
                	state = 5;
                    break;
                }
                case ' ':
                case '\t':
                case '\n':
                case '\u000c':
                {
                    break;
                }
                case '&':
                {
                	state = 4;
                	reader.retreat();
                    break;
                }
                case '>':
                {
                	state = 12;
                	emitTag();
                    return;
                }
                case '\uffff':
                {
                	state = 12;
                	reader.retreat();
                    break;
                }
                default:
                {
                	attributeValue.append(nullToReplacement(reader.getCurrent()));
                	state = 4;
                    break;
                }
                }
            }
            else if(state == 1)
            {
            	switch (StringUtil2.toLowerChar(reader.getCurrent())) {
                case ' ':
                case '\t':
                case '\n':
                case '\u000c':
                {
                    break;
                }
                case '/':
                {
                	state = 22;
                    break;
                }
                case '=':
                {
                	state = 7;
                    break;
                }
                case '>':
                {
                	state = 12;
                	emitTag();
                    return;
                }
                case '\uffff':
                {
                	state = 12;
                	reader.retreat();
                    break;
                }
                default:
                {
                	finishAttribute();
                	attributeName.append(nullToReplacement(StringUtil2.toLowerChar(reader.getCurrent())));
                	state = 2;
                    break;
                }
                }
            }
            else if(state == 3)
            {
            	switch (reader.getCurrent()) {
                case '\"':
                {
                	state = 0;
                    break;
                }
                case '&':
                {
                	NodeUtils.append(attributeValue, readCharRef(true));
                    break;
                }
                case '\uffff':
                {
                	state = 12;
                	reader.retreat();
                    break;
                }
                default:
                {
                	attributeValue.append(nullToReplacement(reader.getCurrent()));
                    break;
                }
                }
            }
            else if(state == 0)
            {
            	switch (reader.getCurrent()) {
                case ' ':
                case '\t':
                case '\n':
                case '\u000c':
                {
                	state = 6;
                    break;
                }
                case '/':
                {
                	state = 22;
                    break;
                }
                case '>':
                {
                	state = 12;
                	emitTag();
                    return;
                }
                case '\uffff':
                {
                	state = 12;
                	reader.retreat();
                    break;
                }
                default:
                {
                	state = 6;
                	reader.retreat();
                    break;
                }
                }
            }
            else if(state == 4)
            {
            	switch (reader.getCurrent()) {
                case ' ':
                case '\t':
                case '\n':
                case '\u000c':
                {
                	state = 6;
                    break;
                }
                case '&':
                {
                	NodeUtils.append(attributeValue, readCharRef(true));
                    break;
                }
                case '>':
                {
                	state = 12;
                	emitTag();
                    return;
                }
                case '\uffff':
                {
                	state = 12;
                	reader.retreat();
                    break;
                }
                default:
                {
                	attributeValue.append(nullToReplacement(reader.getCurrent()));
                	break;
                }
                }
            }
            else if(state == 5)
            {
            	switch (reader.getCurrent()) {
                case '\'':
                {
                	state = 0;
                    break;
                }
                case '&':
                {
                	NodeUtils.append(attributeValue, readCharRef(true));
                    break;
                }
                case '\uffff':
                {
                	state = 12;
                	reader.retreat();
                    break;
                }
                default:
                {
                	attributeValue.append(nullToReplacement(reader.getCurrent()));
                    break;
                }
                }
            }
            else if(state == 21)
            {
            	readScriptData();
            	state = 12;
            }
            else if(state == 15)
            {
            	reader.retreat();
                if (this.consumeExact("--")) {
                	int type = this.processConditionalComment();
                	state = (type == 3) ? 12 : 8;
                }
                else if (this.consumeIgnoreCase("DOCTYPE")) {
                	state = 13;
                }
                else if (!p_strictMode && this.consumeExact("[CDATA[")) {
                	state = 11;
                }
                else {
                	int type2 = this.processConditionalComment();
                    switch (type2) {
                        case 0: {
                        	state = 9;
                            break;
                        }
                        case 3: {
                        	state = 12;
                            break;
                        }
                        case 1:
                        case 2: {
                        	state= 10;
                            break;
                        }
                        default: {
                            throw new IllegalStateException();
                        }
                    }
                }	
            }
            else if(state == 19)
            {
            	readRawText(false);
            	state = 12;
            }
            else if(state == 18)
            {
            	readRawText(true);
            	state = 12;
            }
            else if(state == 20)
            {
            	while (reader.getCurrent() != '\uffff') {
                    dataBuffer.append(nullToReplacement(reader.getCurrent()));
                    reader.advance();
                }
                emitEof();
                return;
            }
            else if(state == 10)
            {
            	HtmlToken conditionalNode = readConditionalComment();
                currentToken = conditionalNode;
                state = 12;
                return;
            }
            else if(state == 13)
            {
            	HtmlToken doctypeNode = parseDoctype();
                currentToken = doctypeNode;
                state = 12;
                return;
            }
            else if(state == 11)
            {
            	readCdataSection();
            	state = 12;
            }
            else if(state == 8)
            {
            	HtmlToken commentNode = readComment();
                currentToken = commentNode;
                state = 12;
                return;
            }
    	} while (reader.getCurrent() != '\uffff');
    }
    
    private DocTypeNode parseDoctype()
    {
        StringBuilder stringBuilder = new StringBuilder();
        String p_publicIdentifier = null;
        String p_systemIdentifier = null;
        int doctypeState = 0;
        while (reader.getCurrent() != '\uffff'
                & reader.getCurrent() != '>')
        {
        	switch (doctypeState)
        	{
	        case 0:
	        {
	        	//DoctypeName
	            if (!isWhitespace(reader.getCurrent()))
	            {
	            	stringBuilder.append(nullToReplacement(StringUtil2.toLowerChar(reader.getCurrent())));
	                doctypeState = 1;
	            }	
	            break;
	        }
	        case 1:
	        {
	        	//DoctypeNameState
	        	if (isWhitespace(reader.getCurrent()))
	            {
	        		doctypeState = 2;
	                break;
	            }
	           
	            stringBuilder.append(nullToReplacement(StringUtil2.toLowerChar(reader.getCurrent())));
	            break;
	        }
	        case 2:
	        {
	        	//AfterDoctypeName: PUBLIC or SYSTEM keyword
	            if (!isWhitespace(reader.getCurrent()))
	            {
	                reader.retreat();
	                if (this.consumeIgnoreCase("PUBLIC"))
	                {
	                    doctypeState = 4;
	                    break;
	                }
	                if (this.consumeIgnoreCase("SYSTEM"))
	                {
	                    doctypeState = 6;
	                    break;
	                }
	                doctypeState = 7;
	            }
	            break;
	        }
	        case 4:
	        {
	        	//DoctypePublicIdentifier
	        	StringFlagPair publicValue = this.readQuotedValue();
	            p_publicIdentifier = publicValue.getValue();
	            doctypeState = ((publicValue.getValue() == null || !publicValue.isFlag()) ? 7 : 3);
	            break;
	        }
	        case 3:
	        {
	        	//DoctypeSystemIdentifier after the public identifier
	        	StringFlagPair systemValue = this.readQuotedValue();
	            p_systemIdentifier = systemValue.getValue();
	            doctypeState = (systemValue.isFlag() ? 5 : 7);
	            break;
	        }
	        case 6:
	        {
	        	//DoctypeSystemIdentifier
	        	StringFlagPair systemValue2 = this.readQuotedValue();
	            p_systemIdentifier = systemValue2.getValue();
	            doctypeState = ((systemValue2.getValue() == null || !systemValue2.isFlag()) ? 7 : 5);
	            break;
	        }
        	}
        	reader.advance();
        }
        if (reader.getCurrent() == '\uffff')
        {
            reader.retreat();
            String p_name = stringBuilder.toString();
            return new DocTypeNode(p_name, p_publicIdentifier, p_systemIdentifier, true);
        }
        boolean p_forceQuirksFlag = doctypeState != 1 & doctypeState != 2 & doctypeState != 3 & doctypeState != 5;
        String p_name2 = stringBuilder.toString();
        return new DocTypeNode(p_name2, p_publicIdentifier, p_systemIdentifier, p_forceQuirksFlag);
    }
    
    private StringFlagPair readQuotedValue()
    {
        StringBuilder value = null;
        int quoteState = 0;
        while (reader.getCurrent() != '\uffff'
                & reader.getCurrent() != '>')
        {
        	switch (quoteState)
        	{
	        case 0:
	        {
	        	//BeforeValue
	            if (!isWhitespace(reader.getCurrent()))
	            {
	                switch (reader.getCurrent())
	                {
	                case '\"':
	                {
	                    value = new StringBuilder();
	                    quoteState = 1;
	                    break;
	                }
	                case '\'':
	                {
	                    value = new StringBuilder();
	                    quoteState = 2;
	                    break;
	                }
	                default:
	                {
	                    reader.retreat();
	                    return (new StringFlagPair(null, false));
	                }
	                }
	            }
	            break;
	        }
	        case 2:
	        {
	        	//Single Quoted
	            if (reader.getCurrent() == '\'')
	            {
	                return (new StringFlagPair(value.toString(), true));
	            }
	            char p_ch = reader.getCurrent();
	            value.append(nullToReplacement(p_ch));
	            break;
	        }
	        default:
	        {
	        	//Double Quoted
	            if (reader.getCurrent() == '\"')
	            {
	                return (new StringFlagPair(value.toString(), true));
	            }
	            char p_ch = reader.getCurrent();
	            value.append(nullToReplacement(p_ch));
	            break;
	        }
	        }
	        reader.advance();
        }
        reader.retreat();
        String p_value = (value != null) ? value.toString() : null;
        boolean p_flag = quoteState == 0;
        return (new StringFlagPair(p_value, p_flag));
    }
    
  //ScriptData
  
    private void readScriptData()
    {
        int scriptState = 0;
        StringBuilder endTagName = new StringBuilder();
        StringBuilder endTagTagNameBuilder = new StringBuilder();
        LocatedElement location = null;
        while (!(reader.getCurrent() == '\uffff' && scriptState == 0))
        {
        	char ch = reader.getCurrent();
        	if(ch == '<'){
        		reader.retreat();
        		location = reader.mark();
                reader.advance();
        	}

            switch(scriptState){
            case 0:
            {
            	//ScriptData
                if (reader.getCurrent() == '<')
                {
                	scriptState = 17;
                    break;
                }
                char p_ch3 = reader.getCurrent();
                dataBuffer.append(nullToReplacement(p_ch3));
                break;
            }
            
            case 17:
            {
            	//ScriptDataLessThanSign
            	switch (reader.getCurrent())
	        	{
	            case '!':
	            	scriptState = 15;
	            	NodeUtils.append(dataBuffer, "<!");
                    break;
	            case '/':
                    endTagTagNameBuilder.setLength(0);
                    scriptState = 8;
                    break;
                default:
                    scriptState = 0;
                    dataBuffer.append('<');
                    reader.retreat();
                    break;
	            }
	            break;
            }
            
            case 8:
            {
            	//ScriptDataEndTagOpen
            	if (StringUtil2.isAsciiAlpha(reader.getCurrent()))
                {
                    endTagName.setLength(0);
                    endTagName.append(StringUtil2.toLowerChar(reader.getCurrent()));
                    endTagTagNameBuilder.setLength(0);
                    endTagTagNameBuilder.append(reader.getCurrent());
                    scriptState = 7;
                    break;
                }
                scriptState = 0;
                NodeUtils.append(dataBuffer, "</");
                reader.retreat();
                break;
            }
            case 7:
            {
            	//ScriptDataEndTagName
                if (StringUtil2.isAsciiAlpha(reader.getCurrent()))
                {
                    endTagName.append(StringUtil2.toLowerChar(reader.getCurrent()));
                    endTagTagNameBuilder.append(reader.getCurrent());
                    break;
                }
                if (this.isAttributeBoundary(reader.getCurrent()) && this.isAppropriateEndTag(endTagName.toString()))
                {
                    reader.reset(location);
                    return;
                }
                NodeUtils.append(NodeUtils.append(dataBuffer, "</"), endTagTagNameBuilder.toString());
                endTagTagNameBuilder.setLength(0);
                endTagName.setLength(0);
                reader.retreat();
                scriptState = 0;
                break;
            }
            
            case 15:
            {
            	//ScriptDataEscapeStart
            	if (reader.getCurrent() == '-')
                {
                    scriptState = 16;
                    dataBuffer.append('-');
                    break;
                }
                scriptState = 0;
                reader.retreat();
                break;
            }
            case 16:
            {
            	//ScriptDataEscapeStartDash
            	if (reader.getCurrent() == '-')
                {
                    dataBuffer.append('-');
                    scriptState = 11;
                    break;
                }
                reader.retreat();
                scriptState = 0;
                break;
            }
            case 11:
            {
            	//ScriptDataEscapedDashDash
            	switch (reader.getCurrent())
	            {
		        	case '-':
		        		dataBuffer.append('-');
		                break;
		            
		            case '<':
		                scriptState = 12;
		                break;
		
		            case '>':
		                scriptState = 0;
		            	dataBuffer.append('>');
		                break;
		
		            case '\uffff':
		                reader.retreat();
		                scriptState = 0;
		                break;
		
		            default:
		            	scriptState = 9;
		            	dataBuffer.append(nullToReplacement(reader.getCurrent()));
		                break;
	            }
	            break;
            }
            
            case 12:
            {
            	//ScriptDataEscapedLessThanSign
            	if (StringUtil2.isAsciiAlpha(reader.getCurrent()))
                {
                    endTagTagNameBuilder.setLength(0);
                    endTagTagNameBuilder.append(StringUtil2.toLowerChar(reader.getCurrent()));
                    NodeUtils.append(dataBuffer, "<").append(reader.getCurrent());
                    scriptState = 6;
                    break;
                }
                if (reader.getCurrent() == '/')
                {
                    endTagTagNameBuilder.setLength(0);
                    scriptState = 13;
                    break;
                }
                dataBuffer.append('<');
                reader.retreat();
                scriptState = 9;
                break;
            }
            
            case 9:
        	{
        		//ScriptDataEscaped
                switch (reader.getCurrent())
                {
                case '-':
                    scriptState = 10;
                    dataBuffer.append('-');
                    break;

                case '<':
                    scriptState = 12;
                    break;

                case '\uffff':
                    reader.retreat();
                    scriptState = 0;
                    break;

                default:
                    dataBuffer.append(nullToReplacement(reader.getCurrent()));
                    break;
                }
                break;
            }
            
            case 10:
            {
            	//ScriptDataEscapedDash
            	switch (reader.getCurrent())
	        	{
		        	case '-':
		        		dataBuffer.append('-');
		        		scriptState = 11;
		                break;
		            
		            case '<':
		                scriptState = 12;
		                break;
		
		            case '\uffff':
		                reader.retreat();
		                scriptState = 0;
		                break;
		
		            default:
	                    dataBuffer.append(nullToReplacement(reader.getCurrent()));
	                    scriptState = 9;
	                    break;
	        	}
        		break;
            }
            
            case 13:
            {
            	//ScriptDataEscapedEndTagOpen
            	if (StringUtil2.isAsciiAlpha(reader.getCurrent()))
	        	{
		            createTag(false);
		            endTagName.append(StringUtil2.toLowerChar(reader.getCurrent()));
		            endTagTagNameBuilder.append(reader.getCurrent());
		            scriptState = 14;
		            break;
		        }
            	NodeUtils.append(dataBuffer, "</");
                reader.retreat();
                scriptState = 9;
                break;
            }
            
            case 14:
            {
            	//ScriptDataEscapedEndTagName
            	if (StringUtil2.isAsciiAlpha(reader.getCurrent()))
	            {
	                endTagName.append(StringUtil2.toLowerChar(reader.getCurrent()));
	                endTagTagNameBuilder.append(reader.getCurrent());
	                break;
	            }
	            if (this.isAttributeBoundary(reader.getCurrent()) && this.isAppropriateEndTag(endTagName.toString()))
	            {
	                reader.reset(location);
	                return;
	            }
	            NodeUtils.append(NodeUtils.append(dataBuffer, "</"), endTagTagNameBuilder.toString());
	            endTagTagNameBuilder.setLength(0);
	            endTagName.setLength(0);
	            reader.retreat();
	            scriptState = 9;
	            break;
            }
            
            case 6:
            {
            	//ScriptDataDoubleEscapeStart
            	if (StringUtil2.isAsciiAlpha(reader.getCurrent()))
                {
                    endTagTagNameBuilder.append(StringUtil2.toLowerChar(reader.getCurrent()));
                    dataBuffer.append(reader.getCurrent());
                    break;
                }
                if (this.isAttributeBoundary(reader.getCurrent()))
                {
                    dataBuffer.append(reader.getCurrent());
                    scriptState = "script".equals(endTagTagNameBuilder.toString()) ? 1 : 9;
                    break;
                }
                reader.retreat();
                scriptState = 9;
                break;
            }
            
            case 1:
        	{
        		//ScriptDataDoubleEscaped
                switch (reader.getCurrent())
                {
                case '-':
                    dataBuffer.append('-');
                    scriptState = 2;
                    break;

                case '<':
                    dataBuffer.append('<');
                    scriptState = 4;
                    break;

                case '\uffff':
                    reader.retreat();
                    scriptState = 0;
                    break;

                default:
                	dataBuffer.append(nullToReplacement(reader.getCurrent()));
                	break;
                }
                break;
        	}
            
            case 2:
            {
            	//ScriptDataDoubleEscapedDash
            	switch (reader.getCurrent())
	            {
	            case '-':
                    dataBuffer.append('-');
                    scriptState = 3;
                    break;

	            case '<':
	                dataBuffer.append('<');
	                scriptState = 4;
	                break;

	            case '\uffff':
	                reader.retreat();
	                scriptState = 0;
	                break;

	            default:
	            	dataBuffer.append(nullToReplacement(reader.getCurrent()));
                    scriptState = 1;
	                break;
	            }
	            break;
            }
            
            case 3:
            {
            	//ScriptDataDoubleEscapedDashDash
            	switch (reader.getCurrent())
	            {
	            case '-':
                    dataBuffer.append('-');
                    break;

	            case '<':
	                dataBuffer.append('<');
	                scriptState = 4;
	                break;

	            case '>':
	                dataBuffer.append('>');
	                scriptState = 0;
	                break;

	            case '\uffff':
	                reader.retreat();
	                scriptState = 0;
	                break;

	            default:
	            	dataBuffer.append(nullToReplacement(reader.getCurrent()));
                    scriptState = 1;
	                break;
	            }
	            break;
            }
            
            case 4:
            {
            	//ScriptDataDoubleEscapedLessThanSign
            	if (reader.getCurrent() == '/')
                {
                    endTagTagNameBuilder.setLength(0);
                    dataBuffer.append('/');
                    scriptState = 5;
                    break;
                }
                reader.retreat();
                scriptState = 1;
                break;
            }
            
            case 5:
            {
            	//ScriptDataDoubleEscapeEnd
            	if (StringUtil2.isAsciiAlpha(reader.getCurrent()))
                {
                    endTagTagNameBuilder.append(StringUtil2.toLowerChar(reader.getCurrent()));
                    dataBuffer.append(reader.getCurrent());
                    break;
                }
                if (this.isAttributeBoundary(reader.getCurrent()))
                {
                    dataBuffer.append(reader.getCurrent());
                    //</script> leaves the double escaped state
                    scriptState = "script".equals(endTagTagNameBuilder.toString()) ? 9 : 1;
                    break;
                }
                reader.retreat();
                scriptState = 1;
                break;
            }
        	}
        	reader.advance();
        }
        reader.retreat();
    }

    
    private void readRawText(boolean escaped)
    {
        int rawState = 0;
        
        StringBuilder endTagName = new StringBuilder();
        StringBuilder endTagTagNameBuilder = new StringBuilder();
        LocatedElement p_location = null;
        while (!(reader.getCurrent() == '\uffff' && rawState == 0))
        {        
        	char ch = reader.getCurrent();
        	if(ch == '<'){
        		reader.retreat();
        		p_location = reader.mark();
                reader.advance();
        	}
            
            switch(rawState){
            case 0:
            {
            	//RawText
            	
            	switch (reader.getCurrent())
                {
                case '<':
                    rawState = 1;
                    break;

                case '&':
                    if (escaped)
                    {
                        NodeUtils.append(dataBuffer, readCharRef(false));
                        break;
                    }
                    dataBuffer.append('&');
                    break;

                default:
                	char p_ch2 = reader.getCurrent();
                    dataBuffer.append(nullToReplacement(p_ch2));
                    break;
                }
                break;
            }
            
            case 1:
            {
            	//RawtextLessThanSign
                if (reader.getCurrent() == '/')
                {
                	endTagTagNameBuilder.setLength(0);
                    rawState = 2;
                    break;
                }
                dataBuffer.append('<');
                reader.retreat();
                rawState = 0;
                break;
            }
            
            case 2:
            {
            	//RawtextEndTagOpen
            	if (StringUtil2.isAsciiAlpha(reader.getCurrent()))
                {
                	endTagName.setLength(0);
                	endTagName.append(StringUtil2.toLowerChar(reader.getCurrent()));
                	endTagTagNameBuilder.append(reader.getCurrent());
                    rawState = 3;
                    break;
                }
                NodeUtils.append(dataBuffer, "</");
                reader.retreat();
                rawState = 0;
                break;
            }
            
            case 3:
            {
            	//RawtextEndTagName
            	if (StringUtil2.isAsciiAlpha(reader.getCurrent()))
                {
                	endTagName.append(StringUtil2.toLowerChar(reader.getCurrent()));
                	endTagTagNameBuilder.append(reader.getCurrent());
                    break;
                }
                if (this.isAttributeBoundary(reader.getCurrent()) && this.isAppropriateEndTag(endTagName.toString()))
                {
                	reader.reset(p_location);
                    return;
                }
                NodeUtils.append(NodeUtils.append(dataBuffer, "</"), endTagTagNameBuilder.toString());
                endTagTagNameBuilder.setLength(0);
                endTagName.setLength(0);
                reader.retreat();
                rawState = 0;
                break; 
            }
            
        	}
        	reader.advance();
        }
        reader.retreat();
    }
    
    
    
    
    private void readCdataSection()
    {
    	while (reader.getCurrent() != '\uffff')
        {
            if (reader.getCurrent() == ']')
            {
                boolean consumed = this.consumeExact("]>");
                if (consumed)
                {
                    break;
                }
                dataBuffer.append(']');
            }
            else
            {
                dataBuffer.append(reader.getCurrent());
            }
            reader.advance();
        }
        if (reader.getCurrent() == '\uffff')
        {
            reader.retreat();
        }
    }
    

    
    private SingleLevelList readComment()
    {
        int commentState = 0;
        
        StringBuilder data = new StringBuilder();
        while (reader.getCurrent() != '\uffff')
        {
	    	switch (commentState)
        	{
	        case 0:
	        {
	        	//CommentStart
	            switch (reader.getCurrent())
	            {
	            case '-':
	                commentState = 1;
	                break;
	
	            case '>':
	            	return new SingleLevelList(data.toString());
	
	            default:
	            	char p_ch = reader.getCurrent();
	                data.append(nullToReplacement(p_ch));
	                commentState = 2;
	                break;
	            }
	            break;
	        }
	        case 1:
	        {
	        	//CommentStartDash
	            switch (reader.getCurrent())
	            {
	            case '-':
	                commentState = 3;
	                break;
	
	            case '>':
	            	return new SingleLevelList(data.toString());
	
	            default:
	            	char p_ch1 = reader.getCurrent();
	                data.append('-').append(nullToReplacement(p_ch1));
	                commentState = 2;
	                break;
	            }
	            break;
	        }
	        case 2:
	        {
	        	//Comment
	            switch (reader.getCurrent())
            	{
            	case '-':
	                commentState = 4;
	                break;
	            default:
	            	char p_ch2 = reader.getCurrent();
	                data.append(nullToReplacement(p_ch2));
	        		break;
	        	}
            	break;
	        }
	        case 3:
	        {
	        	//CommentEnd
	            switch (reader.getCurrent())
	            {
	            case '-':
	                data.append('-');
	                break;
	            case '!':
	                commentState = 5;
	                break;
	            case '>':
	            	return new SingleLevelList(data.toString());
	            default:
	            	StringBuilder p_string = NodeUtils.append(data, "--");
	                char p_ch3 = reader.getCurrent();
	                p_string.append(nullToReplacement(p_ch3));
	            	commentState = 2;
	                break;
	            }
	            break;
	        }
	        case 4:
	        {
	        	//CommentEndDash
	            switch (reader.getCurrent())
            	{
            	case '-':
	                commentState = 3;
	                break;
	            default:
	                char p_ch4 = reader.getCurrent();
	                data.append('-').append(nullToReplacement(p_ch4));
	                commentState = 2;
	        		break;
            	}
	        	break;
	        }
	        case 5:
            {
            	//CommentEndBang
	        	switch (reader.getCurrent())
            	{
	        		case '-':
	                	NodeUtils.append(data, "--!");
	                	commentState = 4;
	            		break;
	        		case '>':
	        			return new SingleLevelList(data.toString());
	            	default:
	            			StringBuilder p_string = NodeUtils.append(data, "--!");
	                        char p_ch5 = reader.getCurrent();
	                        p_string.append(nullToReplacement(p_ch5));
	                        commentState = 2;
	            		break;
            	}
	        	break;
            }
        	}
	    	reader.advance();
        }
        reader.retreat();
        return new SingleLevelList(data.toString());
    }
    
    
    private SingleLevelList readBogusComment()
    {
        StringBuilder data = new StringBuilder();
        while (reader.getCurrent() != '>'
                & reader.getCurrent() != '\uffff')
        {
            char p_ch = reader.getCurrent();
            data.append(nullToReplacement(p_ch));
            reader.advance();
        }
        if (reader.getCurrent() == '\uffff')
        {
            reader.retreat();
        }
        return new SingleLevelList(data.toString());
    }
    
    
    
    //ConditionalCommentBody (Tokenizer)
    private SingleLevelList readConditionalComment()
    {
        StringBuilder data = new StringBuilder();
        while (reader.getCurrent() != '\uffff'
                && (reader.getCurrent() != '<'
                || !this.consumeIgnoreCase("![endif]>")))
        {
            char p_ch = reader.getCurrent();
            data.append(nullToReplacement(p_ch));
            reader.advance();
        }
        if (reader.getCurrent() == '\uffff')
        {
            reader.retreat();
        }
        return new SingleLevelList(data.toString());
    }
    
    private boolean consumeExact(String pattern)
    {
        if (MessageFormatter.areEqual(reader.readAhead(pattern.length()), pattern))
        {
            reader.advanceBy(pattern.length());
            return true;
        }
        return false;
    }
    
    private boolean consumeIgnoreCase(String pattern)
    {
        if (MessageFormatter.equalsIgnoreCase(reader.readAhead(pattern.length()), pattern))
        {
            reader.advanceBy(pattern.length());
            return true;
        }
        return false;
    }
    
    //ConditionalCommentStart (Tokenizer)
    private int processConditionalComment() throws Exception
    {
        LocatedElement start = reader.mark();
    	int result = 0;
        if (this.consumeIgnoreCase("[if"))
        {
            StringBuilder value = new StringBuilder();
            reader.advance();
            while (reader.getCurrent() != '\uffff')
            {
            	if (reader.getCurrent() == ']')
                {
                    reader.advance();
                    if (reader.getCurrent() == '>')
                    {
                    	result = 1;
                    	break;
                    }
                    reader.retreat();
                }
            	char p_ch = reader.getCurrent();
                value.append(nullToReplacement(p_ch));
                reader.advance();
            }
            if (reader.getCurrent() == '\uffff')
            {
                reader.retreat();
            }
            if (result != 0)
            {
                ParsedExpression expression = ParsedExpression.parse(value.toString());
                if (expression != null)
                {
                	result = (expression.matches(this.evaluator) ? 3 : 2);
                }
            }
        }
        if (result != 3)
        {
            reader.reset(start);
        }
        return result;
    }
    
    //CharRef (Tokenizer)
    private String readCharRef(boolean inAttribute)
    {
        String s;
        switch (this.reader.getNext())
        {
            case ' ':
            case '\t':
            case '\n':
            case '\f':
            case '<':
            case '&':
            case '\uffff':
            {
                s = "";
                break;
            }
            case '#':
            {
                s = this.readNumericCharRef();
                break;
            }
            default:
            {
                s = this.readNamedCharRef(inAttribute);
                break;
            }
        }
        if (s.length() > 0)
        {
            return s;
        }
        return "&";
    }
    
  //NumericCharRef (Tokenizer)
    private String readNumericCharRef()
    {
        LocatedElement start = reader.mark();
        reader.advance();
        int codePoint = 0;
        int digitCount = 0;
        if (reader.getNext() == 'x' | reader.getNext() == 'X')
        {
            reader.advance();
            while (StringUtil2.isHexDigit(reader.getNext()))
            {
                ++digitCount;
                reader.advance();
                if (codePoint <= 1114111)
                {
                    codePoint = codePoint << 4;
                    codePoint += StringUtil2.hexDigitValue(reader.getCurrent());
                }
            }
        }
        else
        {
            while (StringUtil2.isAsciiDigit(reader.getNext()))
            {
                ++digitCount;
                reader.advance();
                if (codePoint <= 1114111)
                {
                    codePoint = codePoint * 10;
                    codePoint += reader.getCurrent() - 48;
                }
            }
        }
        if (reader.getNext() == ';')
        {
            reader.advance();
        }
        if (digitCount == 0)
        {
            reader.reset(start);
            return "";
        }
        return CharacterReferences.fromCodePoint(codePoint);
    }
    
    
  //ReadNamedCharRef (Tokenizer)
    private String readNamedCharRef(boolean inAttribute)
    {
        LocatedElement startRefLocation;
        LocatedElement maxMatch;
        StringBuilder sb = new StringBuilder();
        String maxMatchName = "";
        startRefLocation = this.reader.mark();
        boolean hasSemiColonInMaxMatch = false;
        maxMatch = this.reader.mark();
        while (CharacterReferences.isNamedRefPrefix(sb.toString()))
        {
        	this.reader.advance();
            if (this.reader.getCurrent() == '\uffff')
            {
                break;
            }
            sb.append(this.reader.getCurrent());
            String matchedName = CharacterReferences.longestNamedRef(sb.toString());
            if (matchedName.length() > 0)
            {
                maxMatchName = matchedName;
                hasSemiColonInMaxMatch = this.reader.getCurrent() == ';';
                maxMatch = this.reader.mark();
            }
        }
        this.reader.reset(maxMatch);
        if (inAttribute && !hasSemiColonInMaxMatch && (StringUtil2.isAsciiAlphanumeric(this.reader.getNext()) || this.reader.getNext() == '='))
        {
            this.reader.reset(startRefLocation);
            maxMatchName = "";
        }
        return maxMatchName;
    }
    
    private void createTag(boolean p_isStart)
    {
        tagName.setLength(0);
        isStartTag = p_isStart;
        selfClosing = false;
        attributes = new AttributeMap();
        attributeName.length();
        attributeValue.length();
    }
    
    private void finishAttribute()
    {
        this.saveAttribute();
        attributeName.setLength(0);
        attributeValue.setLength(0);
    }
    
    private void saveAttribute()
    {
        if (attributeName.length() > 0)
        {
        	attributes.add(new DomAttribute(attributeName.toString(), attributeValue.toString()));
        	attributeName.setLength(0);
        	attributeValue.setLength(0);
        }
    }
    
    private void emitTag()
    {
        this.saveAttribute();
        currentToken = new TagNode(tagName.toString(), isStartTag, selfClosing, attributes);
    }
    
    private void emitEof()
    {
        currentToken = new FixedSizeSpacer();
    }
    
    private boolean isAppropriateEndTag(String p_tagName)
    {
        return MessageFormatter.areEqual(p_tagName, this.lastStartTagName);
    }
    
    private static char nullToReplacement(char p_ch)
    {
        return (p_ch == '\u0000') ? '\ufffd' : p_ch;
    }
    
    private static boolean isWhitespace(char p_ch)
    {
        return p_ch == ' ' | p_ch == '\t' | p_ch == '\n' | p_ch == '\f';
    }
    
    private static boolean isAttributeBoundary(char p_ch)
    {
        return isWhitespace(p_ch) | p_ch == '/' | p_ch == '>';
    }
    
	private TextCursor reader;
    private StringBuilder dataBuffer = new StringBuilder();
    private int state;
    
    private HtmlToken currentToken;
    private StringBuilder tagName = new StringBuilder();
    private boolean isStartTag;
    private boolean selfClosing;
    private StringBuilder attributeName = new StringBuilder();
    private StringBuilder attributeValue = new StringBuilder();
    private AttributeMap attributes;
    
    private String lastStartTagName = "";
    
    private FeatureRegistry evaluator;
}
