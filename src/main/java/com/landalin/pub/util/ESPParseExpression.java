/*
 * Evaluates a text expression with arithmetic, comparisons, like-matching, ternaries, && / ||
 * logic and abs/substring calls, and returns the result as a string. getResult normalizes the
 * text, resolves abs and substring calls, then repeatedly replaces the innermost parenthesized
 * group with its value from judgeOperatorMode. judgeOperatorMode picks a single evaluator by the
 * operator characters present, and those evaluators call getResult again on their operands. An
 * Exception whose message is "true" is used as a signal: the nearest enclosing getResult catches
 * it and returns its own input unchanged, so for example "a*b" comes back as "a*b".
 */
package com.landalin.pub.util;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 解析表达式
 */

public class ESPParseExpression
{
    /** 解析表达式，返回结果(整型(包括byte、short、int、long)、浮点型(包括float、double)、布尔型、字符串) */
    public static String getResult(String pExpression) throws Exception{
    	// Kept untouched so the "true" signal handler at the end can return the caller's original
    	// text.
    	String vsExpression = pExpression;
    	try
    	{
	    	pExpression = pExpression.replaceAll("==", "=");
	    	// Rewrites like("abc","a%") into ("abc"like"a%"), so the parenthesis pass below hands
	    	// it to judgeOperatorMode, where the % selects the like branch.
	    	if(pExpression.contains("like(")&&pExpression.contains("%"))
	    	{
	    		pExpression = pExpression.replace("like(", "(");
	    		pExpression = pExpression.replace("\",\"", "\"like\"");
	    	}
	        Matcher m = null;
	        // All whitespace is removed, so the regexes below never need to allow spaces.
	        pExpression = processData(pExpression);
	        // A substring call sends the whole expression to methodExpression, so any other
	        // operators around it are not evaluated. Each abs call is replaced by its value first.
	        if(pExpression.toUpperCase().indexOf(".SUBSTRING") != -1){
	        	return methodExpression(pExpression);
	        }
	        // Matches only an abs call whose argument has no parentheses. Example: abs(1-3)
	        // evaluates getResult("1-3") to "-2", then methodExpression("abs(-2)") gives "2.0".
	        Pattern absCall = Pattern.compile("(?i)abs\\(([^()]*)\\)");
	        // The matcher is rebuilt after each replacement because pExpression has changed.
	        for(Matcher abs = absCall.matcher(pExpression); abs.find(); abs = absCall.matcher(pExpression)){
	        	pExpression = pExpression.replace(abs.group(), methodExpression("abs(" + getResult(abs.group(1)) + ")"));
	        }
	        // An ABS( still present here has parentheses inside its argument, so the whole text
	        // goes to methodExpression.
	        if(pExpression.toUpperCase().indexOf("ABS(") != -1){
	        	return methodExpression(pExpression);
	        }
	        
	        String temp = "";
	        int index = -1;
	        // Matches a parenthesized group with no parentheses inside it, so the innermost groups
	        // are reduced first. The class covers word and CJK characters, quotes, % and the
	        // comparison and ternary characters, but not & or |.
	        String regex = "\\([[\\w\u4e00-\u9fa5]\\.!=><//?:\\+\\-\\*/\"%]+\\)";
	        // Matches groups such as (true&&false) or (true), which the regex above cannot match.
	        String logicRegex = "\\((true|false)*(\\|\\||&&)*(true|false)*\\)";
	        try{
	        	Pattern pattern = Pattern.compile(regex);
	        	Pattern logicPattern = null;
	        	while(pattern.matcher(pExpression).find()){
	        		m = pattern.matcher(pExpression);
	        		
	        		//判断表达式是否计算完成
	        		if(Pattern.compile("^(\\(?(true|false)+\\)?(\\|\\||&&)?)+$").matcher(pExpression).find()){
	        			return String.valueOf(resultcExpression(pExpression));
	        		}
	        		
	        		//首先不断替换简单表达式的值
	        		while(m.find()){
        				temp = m.group();
		        		// m still scans the text from before the replacement, so the group's
		        		// position is found again by its text in the updated string.
		        		index = pExpression.indexOf(temp);
		        		pExpression = pExpression.substring(0, index)+judgeOperatorMode(temp)+pExpression.substring(index+temp.length());
		        		
		        		//替换逻辑表达式的值
		        		logicPattern = Pattern.compile(logicRegex);
		        		// When this loop runs, m is reassigned to the logic matcher, so the
		        		// enclosing m.find() loop ends and the outer while rescans from the start.
		        		while(logicPattern.matcher(pExpression).find()){
		            		m = logicPattern.matcher(pExpression);
		            		while(m.find()){
		        				temp = m.group();
				        		index = pExpression.indexOf(temp);
				        		pExpression = pExpression.substring(0, index)+judgeOperatorMode(temp)+pExpression.substring(index+temp.length());
			            	}
		            	}
	        		}
	        	}
	        
	        	//判断表达式是否计算完成
	        	if(Pattern.compile("^(\\(?(true|false)+\\)?(\\|\\||&&)?)+$").matcher(pExpression).find()){
	        		return String.valueOf(resultcExpression(pExpression));
	        	}
	        	// No parenthesized group is left, so the remaining top-level text is evaluated as
	        	// a whole.
	        	return judgeOperatorMode(pExpression);
	        }catch (NumberFormatException e){
	        	// The exception message becomes the result instead of being rethrown.
	        	return e.getMessage();
	        }
    	}catch(Exception ce){
    		if("true".equals(ce.getMessage()))
    			return vsExpression;
    		throw ce;
    	}
    }
    
    /** 
     * 根据运算符确定零化简单逻辑表达式
     * @return String 返回结果
     * */
    private static String judgeOperatorMode(String pExpression) throws Exception{
    	String vsResult = "";
    	String regEx = "";
    	Pattern p = null;
        Matcher m = null;
		
		// Checked first because a ternary's condition and branches may contain logic, comparison
		// or arithmetic characters.
		regEx = "[\\?:]";		//多条件表达式，判断是否含有问号" ? "、冒号" : "
		p = Pattern.compile(regEx);
		m = p.matcher(pExpression);
		if(m.find()){
			return multipleConditionExpression(pExpression);
		}
		
		// This character class matches a single & or |.
		regEx = "[\\&\\&||]";		//判断表达式是否含有逻辑运算符
		p = Pattern.compile(regEx);
		m = p.matcher(pExpression);
		if(m.find()){
			// Each operand between && and || is evaluated before the logic is applied.
			String[] parts = pExpression.split("(?=\\|\\||&&)|(?<=\\|\\||&&)");
			pExpression = "";
			// Odd indices hold the operators. Other parts are evaluated unless they are already
			// true/false, so the example becomes "true&&false", which gives false.
			for(int i=0;i<parts.length;i++) pExpression += (i % 2 == 1 || parts[i].matches("\\(*(true|false)\\)*")) ? parts[i] : getResult(parts[i]);
			return String.valueOf(resultcExpression(pExpression));
		}
		
		regEx = "[\\%]";		//判断表达式是否含有like(模糊匹配)运算符
		p = Pattern.compile(regEx);
		m = p.matcher(pExpression);
		if(m.find()){
			return String.valueOf(likeConditionExpression(pExpression));
		}
		
		// Matches any one of > < ! =.
		regEx = "[[>][<][!=][=]]";		//判断表达式是否含有比较运算符
		p = Pattern.compile(regEx);
		m = p.matcher(pExpression);
		if(m.find()){
			return String.valueOf(compareExpression(pExpression));
		}
		
		// This pattern can match an empty string, so find succeeds for any input and
		// commonExpression is the fallback.
		regEx = "[\\(\\)\\w\\+\\-\\*/\\.]*";		//判断普通表达式
		p = Pattern.compile(regEx);
		m = p.matcher(pExpression);
		if(m.find()){
			return commonExpression(pExpression);
		}
		
	    return vsResult;
	       
    }
    
    /** 处理逻辑运算返回结果 true or false: && binds before ||*/ 
    private static boolean resultcExpression(String pExpression){
    	//任一||项中的&&各项都为true
    	for(String or : pExpression.replace("(", "").replace(")", "").split("\\|\\|")){
    		// Each ||-term counts as true only when every && operand in it is true, e.g.
    		// "false||true&&true" gives true at the second term.
    		if(or.contains("true") && !or.contains("false")){
    			return true;
    		}
    	}
    	return false;
    }
    
    /** 模糊表达式
     * <br>" a%% "  判断a是否包含指定字符
     * <br>" a% "   判断a是否以指定字符开头
     * **/
    private static boolean likeConditionExpression(String pExpression)throws Exception{
    	int num = 0;		//模糊计数
    	String r1 = "";
    	String r2 = "";
    	// For ("abc"like"a%") this gives r1 ("abc" and r2 "a%"). Quotes and the leading brace are
    	// removed below, leaving r1 = abc.
    	String[] r = Pattern.compile("like").split(pExpression);
    	r1 = r[0];
    	r2 = r[1];
    	r1 = r1.replace("\"", "");
    	r2 = r2.replace("\"", "");
    	r1 = judgeBraces(r1);
    	// The trailing ")" keeps the last split element from being empty. "a%)" gives ["a",")"]
    	// and num 1, while "a%%)" gives ["a","",")"] and num 2.
    	String[] s = r2.split("%");
    	num = s.length-1;
    	String r21 = "";
    	for(int i=0; i<s.length;i++){
    		r21 += s[i];
    	}
    	r21 = judgeBraces(r21);
    	// "%1" tests startsWith and "%2" tests contains, so abc like a% is true. Any other count
    	// falls back to equality.
    	return calculateResult(r1,"%"+num,r21);
    }
    
    /** 函数的解析*/
    private static String methodExpression(String pExpression) throws Exception{
    	String vsExpression = pExpression;
    	try{
	    	if(pExpression.toLowerCase().indexOf(".substring") != -1){
	    		Class[] variableType = null;
	    		Integer[] variableValue = null;
	    		// The receiver string is everything before ".substring", with quotes removed.
	    		String s1 = pExpression.substring(0, pExpression.toLowerCase().indexOf(".substring")).replace("\"", "");
	    		String s2 = pExpression.substring(pExpression.toLowerCase().indexOf(".substring"));
	    		// Takes the arguments between the first "(" and the first ")" after ".substring".
	    		String s3 = s2.substring(s2.indexOf("(")+1, s2.indexOf(")"));
	    		String[] vsVariable = s3.split(",");
	    		if(vsVariable.length == 2){
					variableType = new Class[]{int.class, int.class};
					// An end index past the string length is clamped, e.g.
					// "abcdef".substring(1,10) gives "bcdef".
					if(s1.length() < Integer.parseInt(vsVariable[1]))
					{
						variableValue = new Integer[]{Integer.parseInt(vsVariable[0]), s1.length()};
					}else
					{
						variableValue = new Integer[]{Integer.parseInt(vsVariable[0]), Integer.parseInt(vsVariable[1])};
					}
				}else{
					// With one argument, substring(begin) is called.
					variableType = new Class[]{int.class};
					variableValue = new Integer[]{Integer.parseInt(vsVariable[0])};
				}
				Class cl = String.class;
				Method method = cl.getMethod("substring", variableType);
				Object obj = method.invoke(s1, variableValue);
				return obj.toString();
	    	}else{
	    		Class[] variableType = null;
	    		Double[] variableValue = null;
	    		// Takes the text between the first "(" and the last ")" and rewrites exponent
	    		// notation before parsing. Math.abs(double) then yields text such as "2.0".
	    		String s1 = pExpression.substring(pExpression.toLowerCase().indexOf("(")+1,pExpression.toLowerCase().lastIndexOf(")"));
	    		s1 = formatString(s1);
	    		variableType = new Class[]{double.class};
	    		variableValue = new Double[]{Double.parseDouble(s1)};
		    	Class cl = Math.class;
		    	Method method = cl.getMethod("abs", variableType);
		    	Object obj = method.invoke(null, variableValue);
		    	vsExpression = obj.toString();
				return vsExpression;
	    	}
    	}catch(Exception ce){
    		System.out.println("方法调用错误");
    		ce.printStackTrace();
    		throw ce;
    	}
    }
    
    /** 多条件判断表达式的解析
     * <br>如 ：2 > 1 ? 2 : 1 ； 2 < 1 ? 1 : 2；
     * */
    private static String multipleConditionExpression(String pExpression) throws Exception{
    	
    	// Exactly one non-empty part is required on each side of "?". More "?" characters, as in
    	// nested ternaries, raise the signal.
    	String[] r1 = Pattern.compile("[?]").split(pExpression);
    	if(r1.length != 2){
    		throw new Exception("true");
    	}
    	if(r1.length == 2 && (r1[0].trim().equals("") || r1[1].trim().equals(""))){
    		throw new Exception("true");
    	}
    	String[] r2 = Pattern.compile("[:]").split(r1[1]);
    	if(r2.length != 2){
    		throw new Exception("true");
    	}
    	String[] r = {r1[0],r2[0],r2[1]};
    	// All three parts are evaluated, whichever branch is chosen. For "2>1?2:1", r[0] becomes
    	// "true" and "2" is returned.
    	r[0] = getResult(r[0]);
    	r[1] = getResult(r[1]);
    	r[2] = getResult(r[2]);
    	if(r[0].equals("true")){
    		r[1] = judgeBraces(r[1]);
    		return r[1];
    	}else if(r[0].equals("false")){
    		r[2] = judgeBraces(r[2]);
    		return r[2];
    	}else{
    		// A condition that evaluates to neither "true" nor "false" raises the signal.
    		throw new Exception("true");
    	}
    }
    
    /** 基本的比较表达式的解析
     * <br> " = "、" != "、" > "、" < "、" >= "、" <= "
     * <br> 如 ：2 > 1；2 = 1；
     * */
    private static boolean compareExpression(String pExpression) throws Exception{
        boolean vsResult = false;
        String vsOperator = "";
        String[] s2 = null;
        String s = "";
        String s1 = "";
        Pattern p = null;
        Matcher m = null;
      	// Builds an alternation of the operators found in the text. When several are found,
      	// vsOperator keeps the last one assigned.
      	String regEx = "(";
      	if(pExpression.indexOf(">=") >= 0)
      	{
      		regEx += ">=|";
      		vsOperator = ">=";
      	}else if(pExpression.indexOf(">") >= 0)
      	{
      		regEx += ">|";
      		vsOperator = ">";
      	}
      	if(pExpression.indexOf("<=") >= 0)
      	{
      		regEx += "<=|";
      		vsOperator = "<=";
      	}else if(pExpression.indexOf("<") >= 0)
      	{
      		regEx += "<|";
      		vsOperator = "<";
      	}
      	// A plain "=" is used only when no >, < or ! appears, so that >=, <= and != are not split
      	// on their "=".
      	if((pExpression.indexOf("=") >= 0)&&(pExpression.indexOf(">") == -1) &&(pExpression.indexOf("<") == -1) && (pExpression.indexOf("!") == -1))
      	{
      		regEx += "=|";
      		vsOperator = "=";
      	}
      	if(pExpression.indexOf("!=") > 0)
      	{
      		regEx += "!=|";
      		vsOperator = "!=";
      	}
      	regEx += ")";
      	// Drops the trailing "|" before ")", e.g. "(>=|)" becomes "(>=)". For "3>=2" the split
      	// then gives ["3","2"].
      	regEx = regEx.substring(0,regEx.length() - 2) + regEx.substring(regEx.length() - 1, regEx.length());
      	p = Pattern.compile(regEx);
      	s2 = p.split(pExpression);
      	s2[0] = formatString(s2[0]);
      	s2[1] = formatString(s2[1]);
      	regEx = "[\\(\\)\\+\\-\\*/=?:><]";
      	p = Pattern.compile(regEx);
	
		m = p.matcher(s2[0]);
		// A side containing operator characters, such as "(1+2)" in "(1+2)>2", is unwrapped and
		// evaluated recursively.
		if(m.find()){
			s2[0] = judgeBraces(s2[0]);
			s = getResult(s2[0]);
		}else{
			s = s2[0];
		}
		
		// An empty side is compared as 0.
		if(s.equals(""))
			s = "0";
		m = p.matcher(s2[1]);
		if(m.find()){
			s2[1] = judgeBraces(s2[1]);
			s1 = getResult(s2[1]);
		}else{
			s1 = s2[1];
		}
		
		if(s1.equals(""))
			s1 = "0";
		//去掉双引号后先按数值比较，不是数值则按字符串比较
		try
		{
			s = s.replace("\"", "");
			s1 = s1.replace("\"", "");
			// Values are compared as numbers when both sides parse. Otherwise the string fallback
			// compares lexicographically, where "10" > "9" would be false.
			double d = Double.parseDouble(s);
			double d1 = Double.parseDouble(s1);
			vsResult = calculateResult(d,vsOperator,d1);
		}catch(Exception ce)
		{
			vsResult = calculateResult(s,vsOperator,s1);
		}
        return vsResult;
    }
    
    /** 计算比较表达式的值 */
    private static boolean calculateResult(String s,String vsOperator,String s1)
    {
    	//去掉字符串中的双引号
    	s = s.replace("\"", "");
    	s1 = s1.replace("\"", "");
    	// ">=" and "<=" are tested before ">" and "<" because indexOf(">") also finds ">=".
    	if(vsOperator.indexOf(">=") > -1){
			if(s.compareTo(s1) >= 0){
				return true;
			}else{
				return false;
			}
    	}else if(vsOperator.indexOf(">") > -1)
    	{
			if(s.compareTo(s1) > 0){
				return true;
			}else{
				return false;
			}
    	}else if(vsOperator.indexOf("<=") > -1)
    	{
			if(s.compareTo(s1) <= 0){
				return true;
			}else{
				return false;
			}
    	}else if(vsOperator.indexOf("<") > -1)
    	{
			if(s.compareTo(s1) < 0){
				return true;
			}else{
				return false;
			}
    	}else if(vsOperator.indexOf("!=") > -1)
    	{
			if(!s.equals(s1)){
				return true;
			}else{
				return false;
			}
    	}else if(vsOperator.indexOf("=") > -1)
    	{
			if(s.equals(s1)){
				return true;
			}else{
				return false;
			}
    	}else if(vsOperator.equals("%1"))
    	{
			if(s.startsWith(s1)){
				return true;
			}else{
				return false;
			}
    	}else if(vsOperator.equals("%2"))
    	{
			if(s.contains(s1)){
				return true;
			}else{
				return false;
			}
    	}else if(s.equals(s1)){
    		return true;
    	}else
    		return false;
    }
    
    /** 圆括号类型的表达式解析 */
    private static String commonExpression(String pExpression) throws Exception{
    	// Removes at most one leading "(" and one trailing ")" before computing.
    	String vsExpression = judgeBraces(pExpression);
		return computeString(vsExpression);
    }

    /** 
     * 去掉表达式首尾的圆括号
     * @return String 返回表达式
     * */
    private static String judgeBraces(String pExpression) throws Exception{
    	// A lone parenthesis or empty text becomes "".
    	if(pExpression.equals("(") || pExpression.equals(")") || pExpression.equals("")){
    		pExpression = "";
    		return pExpression;
    	}else{
    		if(pExpression.indexOf("(") == 0)
			{
				pExpression = pExpression.substring(1);
			}
			// Only strips when the first ")" is the last character. For "(1+2)*(3)" the text
			// becomes "1+2)*(3)", where the ")" at index 3 is not stripped.
			if(pExpression.indexOf(")") == (pExpression.length() - 1))
			{
				pExpression = pExpression.substring(0, pExpression.length() - 1);
			}
    	}
    	return pExpression;
    }
	
    private static boolean calculateResult(double pExpression1,String pOperator,double pExpression2) throws Exception{
        double d1 = pExpression1;
        double d2 = pExpression2;
        // ">=" and "<=" come first because indexOf("<") and indexOf(">") would also match them.
        if(pOperator.indexOf(">=") > -1){
        	return d1 >= d2;
        }
        if(pOperator.indexOf("<=") > -1){
        	return d1 <= d2;
        }
        if(pOperator.indexOf("<") > -1){
        	return d1 < d2;
        }
        if(pOperator.indexOf(">") > -1){
        	return d1 > d2;
        }
        if(pOperator.indexOf("!=") > -1){
        	return d1 != d2;
        }
        if(pOperator.indexOf("=") > -1){
        	return (d1 == d2);
        }
    	return false;
    }

    /** 
     * 这个方法接收一个字符串的表达式，根据四则混合运算的原理，
     * 先计算括号内的部分，再计算整个表达式，返回表达式的运算结果
     * 
     * @param string 待计算的表达式
     * @return 表达式运算完毕后的值
     * @throws Exception 
     */
    private static String computeString(String string) throws Exception{
    	String regexCheck = "[\\(\\)\\w\\+\\-\\*/\\.]*";
    	// Text with any character other than parentheses, word characters, + - * / and . raises
    	// the signal, so getResult returns it unchanged.
    	if (!Pattern.matches(regexCheck, string))
    		throw new Exception("true");
    	Matcher matcher = null;
        String temp = "";
        int index = -1;
        // Matches only innermost groups, so "(2*(1+1))" reduces "(1+1)" first and then "(2*2)".
        String regex = "\\([\\w\\.\\+\\-\\*/]+\\)";
        string = string.replaceAll("\\s", "");
        try{
        	Pattern pattern = Pattern.compile(regex);
        	while(pattern.matcher(string).find()){
        		matcher = pattern.matcher(string);
        		while(matcher.find()){
	        		temp = matcher.group();
	        		index = string.indexOf(temp);
	        		string = string.substring(0, index)+computeStringNoBracket(temp)+string.substring(index+temp.length());
                }
        	}
        	return computeStringNoBracket(string);
        }catch (NumberFormatException e){
        	return e.getMessage();
        }
    }
    
    /** 
     * 计算不含括号的四则运算表达式，先算乘除，再算加减
     * @param string 待计算的表达式
     * @return 表达式运算完毕后的值
     * @throws Exception
     */
    private static String computeStringNoBracket(String string) throws Exception{
    	// Strips one leading "(" and one trailing ")", the group delimiters passed by
    	// computeString.
    	string = string.replaceAll("(^\\()|(\\)$)", "");
    	String regexMultiAndDivision = "[\\w\\.]+(\\*|\\/)[\\w\\.]+";
		String regexAdditionAndSubtraction = "((\\-\\w+\\.*\\w*)|(\\w+\\.*\\w*))(\\+|\\-)((\\w+\\.*\\w*))";
		String expressionCopy = string;
		String regEx = "";
        String temp = "";
        int index = -1;
        Pattern pattern = Pattern.compile(regexMultiAndDivision);
        Matcher matcher = null;
    	// Reduces the leftmost * or / pair each time, e.g. "2*3/4" becomes "6/4" and then "1.5".
    	while(pattern.matcher(string).find()){
    		matcher = pattern.matcher(string);
    		if(matcher.find()){
        		temp = matcher.group();
        		index = string.indexOf(temp);
        		string = string.substring(0, index)+doMultiAndDivision(temp)+string.substring(index+temp.length());
    		}
    	}
    	regEx = "(\\-\\-)";
    	pattern = Pattern.compile(regEx);	
		// The copy taken before multiplication, with "--" turned into "+" and "+-" into "-",
		// decides whether addition runs.
		matcher = pattern.matcher(expressionCopy);
		if(matcher.find()){
			expressionCopy = matcher.replaceAll("+");
		}
		regEx = "(\\+\\-)";
        pattern = Pattern.compile(regEx);
        matcher = pattern.matcher(expressionCopy);
        if(matcher.find()){
        	expressionCopy = matcher.replaceAll("-");
        }
    	if(Pattern.compile(regexAdditionAndSubtraction).matcher(expressionCopy).find()){
			regEx = "(\\-\\-)";
	    	pattern = Pattern.compile(regEx);	
			matcher = pattern.matcher(string);
			if(matcher.find()){
				string = matcher.replaceAll("+");
			}
			regEx = "(\\+\\-)";
	        pattern = Pattern.compile(regEx);
	        matcher = pattern.matcher(string);
	        if(matcher.find()){
	        	string = matcher.replaceAll("-");
	        }
			pattern = Pattern.compile(regexAdditionAndSubtraction);
			// Reduces the leftmost pair each time, e.g. "1+2+3" becomes "3+3" and then "6". The
			// first operand may be negative, so "-3-2" gives "-5".
			while(pattern.matcher(string).find()){
	    		matcher = pattern.matcher(string);
	    		if(matcher.find()){
	        		temp = matcher.group();
	        		index = string.indexOf(temp);
	        		string = string.substring(0, index)+doAdditionAndSubtraction(temp)+string.substring(index+temp.length());
	    		}
			}
    	}
    	
    	return string;
    }
    
    /** 计算乘除法 */
    private static String doMultiAndDivision(String string) throws Exception{
    	try
    	{
    		String value = "";
    		String[] temp = null;
    		// Any "*" makes the text split on "*". Otherwise it is split on "/".
    		if(string.contains("*")){
    			temp = string.split("\\*");
    		}else{
    			temp = string.split("/");
    		}
    		//缺少运算项时原样返回
    		if(temp.length < 2){
    			return string;
    		}
    		// A non-numeric operand throws here, which the catch turns into the signal.
    		BigDecimal d1 = new BigDecimal(temp[0]);
    		BigDecimal d2 = new BigDecimal(temp[1]);
    		temp[0] = formatString(temp[0]);
    		temp[1] = formatString(temp[1]);
    		if(string.contains("*")){
    			// The product is exact, e.g. 2*3 gives "6" and 1.5*2 gives "3.0".
    			value = d1.multiply(d2).toString();
    		}else{
    			// Division rounds half-up to 6 places and goes through double, e.g. 1/3 gives
    			// "0.333333" and 6/2 gives "3.0".
    			double dv = d1.divide(d2, 6, BigDecimal.ROUND_HALF_UP).doubleValue();
    	    	value =String.valueOf(dv);
    		}
    		return value;
    	}catch(Exception ce)
    	{
    		// Every failure, including division by zero, becomes the signal.
    		throw new Exception("true");
    	}
    }
    
    /** 计算加减法 */
    private static String doAdditionAndSubtraction(String string) throws Exception{
		double d1 = 0;
		double d2 = 0;
		int index = -1;
		String precision = "0.";
		String decimalPlaces = "";
		String decimalPlaces1 = "";
		String decimalPlaces2 = "";
		String[] temp = new String[2];
		
		// Splits at the last "+", or failing that the last "-". So "-3-2" splits into "-3" and
		// "2".
		if(string.lastIndexOf("+") != -1){
			index = string.lastIndexOf("+");
		}else if(string.lastIndexOf("-") != -1){
			index = string.lastIndexOf("-");
		}
		if(index != -1){
			temp[0] = string.substring(0, index);
			temp[1] = string.substring(index+1, string.length());
		}else{
			return string;
		}
		
		//缺少运算项时原样返回
		if(temp[0].trim().equals("") || temp[1].trim().equals(""))
    		return string;
    	
		if(temp[0].indexOf(".") != -1){
			// The decimals of the operand with more of them: 1.25+2.5 is formatted as "3.75".
			decimalPlaces1 = temp[0].substring(temp[0].indexOf(".")+1, temp[0].length());
		}
		if(temp[1].indexOf(".") != -1){
			decimalPlaces2 = temp[1].substring(temp[1].indexOf(".")+1, temp[1].length());
		}
		if(decimalPlaces1.length() > decimalPlaces2.length()){
			decimalPlaces = decimalPlaces1;
		}else{
			decimalPlaces = decimalPlaces2;
		}
		// Two decimal places give the pattern "0.00". Operands without decimals use "0", which
		// formats whole numbers. DecimalFormat rounds half-even by default.
		for(int i=0;i<decimalPlaces.length();i++){
			precision += "0";
		}
		if(decimalPlaces.length() == 0) precision = "0";
		try{
    		d1 = Double.valueOf(temp[0]);
    		d2 = Double.valueOf(temp[1]);
    		if(string.lastIndexOf("+") != -1){
    			return new DecimalFormat(precision).format(d1 + d2);
    		}else{
    			return new DecimalFormat(precision).format(d1 - d2);
    		}
    	}catch(Exception ce){
    		//非数值时加号按字符串拼接处理
    		if(string.indexOf("+") != -1){
        		// Non-numeric operands joined by "+" are concatenated, e.g. "ab+cd" gives "abcd".
        		// With "-", the signal is raised instead.
        		return temp[0] + temp[1];
        	}else{
        		throw new Exception("true");
        	}
    	}
    }
    
    /** 过滤无用信息 */
    private static String processData(String pExpression) throws Exception{
    	String regEx = "";
        Pattern p = null;
        Matcher m = null;
        
		regEx = "\\s";		//替换空项
		p = Pattern.compile(regEx);
		m = p.matcher(pExpression);
		// For example, "1 + 2" becomes "1+2".
		pExpression = m.replaceAll("");
		
		return pExpression;
    }
    
    /** 
     * 是的指数形式转化为非指数形式。
     * <br>如 传入 1.0E+5 输出 100000
     * <br>传入 x = 1.0E-5 输出 x = 0.000010
     * */
    public static  String formatString(String pExpression){
    	String regEx = "";
    	String temp = "";
    	int index = -1;
        Pattern p = null;
        Matcher m = null;
        // Matches an optionally signed number with an exponent part, such as 2.5E3 or -1e-2.
        regEx = "[\\+\\-]?([\\d]+([\\.][\\d])*)+([Ee]{1}[\\+\\-]?[\\d]+){1}";
        p = Pattern.compile(regEx);
        
        // The outer loop rescans until no exponent form remains. Each replacement changes the
        // text, so the inner matcher goes stale.
        while(p.matcher(pExpression).find()){
        	m = p.matcher(pExpression);
            while(m.find()){
        		temp = m.group();
        		if(temp.startsWith("+")){
        			// A leading "+" is left in the text, and only the number is replaced, e.g.
        			// "x=+1E2" gives "x=+100".
        			temp = temp.substring(temp.indexOf("+")+1);
        		}
        		index = pExpression.indexOf(temp);
        		// BigDecimal keeps the exact digits, so "2.5E3" becomes "2500".
        		BigDecimal big = new BigDecimal(temp);
        		if(String.valueOf(big.toPlainString()).toUpperCase().indexOf("E") < 0)
        			pExpression = pExpression.substring(0, index)+big.toPlainString()+pExpression.substring(index+temp.length());
    		}
        }
        return pExpression;
    }
}
