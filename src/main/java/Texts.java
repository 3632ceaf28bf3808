/**
 * Holds the game's user-facing Chinese strings: menu item arrays, prompts, labels, help and mode
 * descriptions, and the credits. The pause menu list differs from the in-game list only by an
 * extra level-reselection entry in second place. The long texts mark line breaks with the
 * two-character sequence /n rather than a newline escape. Breaks therefore appear only where the
 * drawing code splits on that sequence.
 */
public final class Texts {

	// Main menu options
	public static final String[] mainMenuItems = {"开始游戏", "继续游戏", "排行榜", "音量设置", "帮助信息", "关于信息", "退出"};
	
	// Menu options with level reselection
	public static final String[] pauseMenuItems = {"继续游戏", "重选关卡", "主菜单", "音量设置", "帮助信息"};
	
	// In-game menu options
	public static final String[] inGameMenuItems = {"继续游戏", "主菜单", "音量设置", "帮助信息"};
	
	// Game mode labels
	public static final String[] gameModes = {"关卡模式", "创意模式", "挑战模式", "随机模式"};
	
	// Lowercase Latin letters
	public static final String[] alphabet = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p",
			"q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
	
	// Prompts and labels
	public static final String soundLabel = "音效";
	public static final String soundPromptQuestion = "需要声音吗？";
	/**
	 * Two continue hints: the first names only the left soft key, and the next accepts any key.
	 */
	public static final String hintPressLeftSoftKey = "按左软件继续";
	public static final String hintPressAnyKey = "按任意键继续";
	public static final String loadingText = "加载中";
	public static final String exitConfirmText = "确定要退出吗？";
	/**
	 * Answer labels that fit the yes/no questions above, the sound prompt and the exit
	 * confirmation.
	 */
	public static final String yesText = "是";
	public static final String noText = "否";
	public static final String continueText = "继续";
	public static final String exitText = "退出";
	public static final String enterNamePrompt = "请输入姓名：";
	public static final String thanksMessage = "感谢您使用了示例工作室产品";
	
	// Level info
	public static final String levelLabel = "关卡";
	public static final String completionLabel = "完成度";
	public static final String timeLabel = "时间";
	public static final String highScoreLabel = "最高分";
	public static final String challengeFailedText = "挑战失败！";
	/**
	 * The unlock hint is one sentence split across two entries, "in level mode" and "opened after
	 * clearing", so each half is a separate string.
	 */
	public static final String[] unlockHints = {"在关卡模式", "通关后开通！"};
	
	public static final String confirmText = "确定";
	public static final String backText = "返回";
	public static final String menuText = "菜单";
	
	// Score labels
	public static final String[] scoreLabels = {"分数", "完成度"};
	
	public static final String levelClearedText = "恭喜过关";
	
	// Game introduction
	public static final String gameIntro = "游戏介绍:/n/n七巧板，是中国古代的一种拼板玩具。/n 七巧板中有长方形、平行四边形和三角形。/n它的数目不多，却能拼出很多种图形，如能拼出从0到9的十个数字，或汉语拼音字母，也能拼出几何图形、动物、建筑物等。/n那简简单单的七块板，能拼出千变万化的图形。/n/n/n操作说明：/n控制导航键左右或数字键4和6是左右移动选择七巧板，/n按5键是选择七巧板，控制导航键上下左右或数字键2、4、6、8为移动所选择七巧板，/n按1键是向左旋转所选七巧板，按3键是向右旋转所选七巧板，再按5键是放下所选七巧板，/n按*键是撤消一步，按#键是撤消所有已拼好的七巧板/n左软键/确定，菜单/n右软键/返回";
	
	// Mode descriptions
	public static final String[] modeDescriptions = {
		"随机模式:/n此模式下可从全部200个拼图中随机挑选一个进行游戏。",
		"时间挑战模式:/n此模式下游戏分为十个等级，每个等级随机出现一关，每关时间为5分钟，/n开始游戏之后时间不断减少，时间结束则重新挑战此等级，中间退出可选择继续游戏来继续完成， /n全部十个等级完成之后进入排行榜计分。/n",
		"关卡模式:/n此模式下游戏分为十个等级，每个等级有十个小关，/n在每个等级下面可随意挑战任一小关，当每个等级下的所有小关全部挑战完成，即可开启下一等级继续挑战！",
		"创意模式：/n此模式下完全没有拼图的限制，可以将七块板随意在网格上摆放，随意创造属于自己的七巧板图形。"
	};
	
	// About text
	public static final String creditsText = "七巧板/n版本号 1.0/n/n[内容提供]/n/n示例工作室/n/nwww.studio.example/ninfo@studio.example/n(c)  2007 EXAMPLE STUDIO";
}
