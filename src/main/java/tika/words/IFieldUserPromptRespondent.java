package tika.words;

/**
 An interface for supplying replies to user prompts during field update.
*/
public interface IFieldUserPromptRespondent
{
	/** 
	 Determines the reply to a prompt.
	 
	 @param promptText Prompt message.
	 @param defaultResponse Default reply.
	 @return The reply.
	*/
	public String respond(String promptText, String defaultResponse);
}
