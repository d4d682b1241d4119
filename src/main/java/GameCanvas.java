/*
 * Runs a life-simulation game on one Canvas. A background thread requests a repaint about every
 * 139 ms, and each paint call routes on screenState and subState to a drawing method that also
 * reads and clears the pending key in keyCode. Player progress is held in the stats array, the
 * three stock arrays and the per-event flag and chance values. The item and schedule tables filled
 * by loadItemTables and initDefaults drive the shops and the animated day simulation, which
 * applies stat changes and advances the day count until daysTotal triggers the three-stage contest
 * and an ending. Progress is written to and read from one record-store record in a fixed field
 * order. Input is polled once per frame: keyPressed stores the code, and handlers reset it to 8888
 * once they have used it.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The canvas is also the Runnable for its own frame loop. All game state lives in public fields
 * that the paint callback changes, so a frame's logic and its drawing happen in the same call.
 */
public class GameCanvas extends Canvas implements Runnable {
	/**
	 * Set by the constructor to the most recently built canvas.
	 */
	public static GameCanvas instance = null;

	/**
	 * Fixed at 240x320 by the constructor instead of being read from the device, so every
	 * hard-coded coordinate assumes that size.
	 */
	public static int screenWidth,screenHeight;
	/**
	 * Counts of 16-pixel lace cells that fit on screen: 320/16 = 20 rows and 240/16 = 15 columns.
	 * They are used to frame full-screen pages.
	 */
	public static int tileRows,tileCols;
	
	/**
	 * Condition of the loop in run. The main menu's exit option clears it, which ends the loop.
	 */
	public static boolean running;

	/**
	 * Shared scratch registers that many methods reuse. findIndexOfValue overwrites counter and
	 * innerIndex, drawFrame and findScheduleRow overwrite loopIndex, and drawAvatar overwrites
	 * scratchWidth, tempValue and scratchInt. A caller must not keep a value in one of these
	 * across such a call.
	 */
	public int loopIndex,innerIndex,counter,scratchInt,scratchWidth,tempValue;
	public int offset;

	/**
	 * Characters per line used by drawDialog when it wraps dialog text.
	 */
	public static int charsPerLine = 8;
	/**
	 * Rows are indexed by stats[0]-1 (the location) and columns by stats[1] (the option). Each
	 * row's last entry is the leave choice, which the code finds by comparing with length-1.
	 */
	public String menuTexts[][] = {
			{"钟点工","做家教","街头艺人","当义工", "离开"},
			{"发型设计","保健","时装店","精品鞋店", "美食城", "离开"} ,
			{"个人网站","传单广告", "离开"} ,
			{"上课","歌唱练习", "乐器演奏","舞蹈排练", "健身中心", "离开"},
			{"睡个懒觉","上网","祈祷", "离开"}	
		};

	/**
	 * Same shape as menuTexts, so pageTexts[loc][opt] is the description shown beside the selected
	 * option.
	 */
	public String pageTexts[][] = {
			{"给别人家里做杂货，收入与力量有关", "教小孩子读书，收入与智力有关", "到公园旁边的街头摆摊卖艺，收入与名气和才艺相关", "没有什么收入，但可增加情感值和名气", "还是到街上逛逛"},
			{"专业的发型设计屋，多种发型任你选择，考虑一下哦", "做一次保健要花费三百元，但效果绝对可令你魅力大增", "统统都是名牌，有钱的话倒是可以进去看看，说不定买到极品", "男生可是从头到脚都需要武装起来的，没钱也看看", "可以增加心情和体力，但别忘了减肥啊，花费八十元钱", "还是到街上逛逛"},
			{"想拥有猥琐教主般的名气吗？利用火爆的高科技的网络技术为你宣传", "经济实惠的广告形式，不过覆盖面就要低一点了", "还是到街上逛逛"},
			{"还是老老实实去上课吧，就算做不成明日之星，起码还能毕业", "歌声增长数值与魅力、情感有关", "乐器增长数值与魅力、智力有关", "舞蹈增长数值与魅力、力量有关", "运动可是最有效的减肥方式啦，花费五十元钱", "还是到街上逛逛"},
			{"可以恢复体力，不过经常睡觉会变肥哦", "需要十五元，恢复心情，说不定还能遇到网络美女呢", "就是保存进度啦", "还是到街上逛逛"}
		};

	public Image logoImage,titleBottomImage,titleImage,mapImage,laceImage,bodyImage,faceImage,hairImage,cloth00Image,cloth01Image,shoes00Image,shoes01Image,boardImage,barImage,cloudImage,carImage,choiceImage,choicePressImage,roundImage,heartImage;
	/**
	 * Activity sprites, filled by loadSprites in archive order. The day simulation indexes them
	 * with column 2 of the current schedule row.
	 */
	public Image eventImages[];
	public Image clothesImage,barUpDownImage,npcImage,image320,flower00Image,flower01Image,mImage,queenImage;


	/**
	 * 0 is the splash sequence, 1 the main menu and 2 the game. subState means something different
	 * under each of these.
	 */
	public int screenState = 0;
	public int subState = 0;
	/**
	 * While set, drawScreen draws eventList[currentEventIndex] on top of each frame, and the day
	 * simulation stops advancing actionCount.
	 */
	public boolean eventActive = false;
	/**
	 * While set, a dialog box is drawn over the screen. drawScreen hides the pending key from the
	 * screen underneath, so one press drives only the dialog.
	 */
	public boolean messageShown = false;
	/**
	 * Pending key code. 8888 means no key is waiting.
	 */
	public int keyCode = 0;
	/**
	 * Once stats[5] (days elapsed) reaches this value, the contest screens start instead of a new
	 * day.
	 */
	public int daysTotal = 365;
	public String introText = "游戏简介\n您有过超级男生梦想吗？您想自己创造出一个完全个性化的明日之星吗？一年一度的超级男生大赛又开始了！在帅男培训班中您将可以按自己的方式把一个清纯小男生一步步培养成一个真正成熟的明日之星\n\n规则介绍\n距离超级男生大会比赛的时间为一年，这一年中你必须努力提高各项数值参加最后比赛。\n体力：做每件事情都需要体力，体力很低的话，容易生病\n心情：参数的增加与心情有关，心情好，增加的数值就多\n成绩：长期不去上课，成绩就会下降，成绩不好会被拉回学校强行补课\n体重：太胖或太瘦都会消耗额外的体力\n事件：游戏中会发生各种事件，与人物数值、场景、物品和概率有关\n提示：明日之星评选有三关\n综合素质：魅力、智力、力量、情感\n才艺技能：歌声、乐器、舞蹈\n拉选票：名气\n\n操作说明\n方向键 控制菜单选项\n左软键 系统菜单\n右软键 人物状态/返回\n数字键5 确定";
	public String aboutText = "关于\n公司名称：示例工作室\n客服电话：\n01000000000\n客服邮箱：\nservice@company.example";
	/**
	 * Built by loadGameData. saveGame and loadGame walk it by index, so its order and length must
	 * stay the same between saving and loading.
	 */
	public GameEvent eventList[] = null;
	public byte currentEventIndex = -1;
	/**
	 * 0:地点 1:地点内选项 2:发型 3:服装 4:鞋子 5:已过天数 6:心情 7:体力 8:成绩
	 * 9:金钱 10:魅力 11:智力 12:名气 13:力量 14:情感 15:体重 16:歌声 17:乐器 18:舞蹈
	 * 19以后:每天按日程累加
	 */
	public int stats[] = new int[25];
	/**
	 * Indexed by stat slot for labels. Slot 0 holds the player name, which is saved. Slot 1
	 * receives the title picked at the end of the contest.
	 */
	public String statNames[] = new String[20];
	/**
	 * Rows 0-7 are hair styles (row = hair id), rows 8-14 tops (8 + top id), rows 15-20 shoes (15
	 * + shoe id) and rows 21-23 web ads. Column 0 is the price. Columns 1-2, 3-4 and 5-6 are up to
	 * three (stat slot, amount) pairs. In the ad rows, column 1 is the fame gain instead.
	 */
	public short itemTable[][] = new short[30][7];
	/**
	 * Column 0 is the display name. Column 1 is the effect text, which buildEffectText generates
	 * for rows 0-20.
	 */
	public String itemLabels[][] = new String[25][2];
	/**
	 * Each row is one activity. Column 0 is the location (0-based), column 1 the option index,
	 * column 2 the sprite index (-1 means draw the avatar), column 5 the days used, and columns
	 * 6-18 the per-slot stat deltas. Shops overwrite column 9 (money) with the negative price just
	 * before the day starts.
	 */
	public short scheduleTable[][] = new short[20][25];
	/**
	 * Copy of the chosen schedule row, taken when the day simulation starts. The later animation
	 * frames and the end-of-day step read this copy.
	 */
	public short currentRow[] = new short[25];

	/**
	 * Stock codes: 1 means on sale in the shop, -2 owned and stored, -1 currently worn, and 0 not
	 * shown in either the shop or the wardrobe. Lengths match the item-table ranges: 8 hair, 7
	 * tops, 6 shoes.
	 */
	public byte hairStock[] = new byte[8],topStock[] = new byte[7],shoeStock[] = new byte[6];

	/**
	 * Timestamp taken after each sleep. The next frame's sleep is shortened by the time spent
	 * rendering since then.
	 */
	public long lastFrameTime;
	public long sleepMillis = 0;
	public boolean inputLocked = false;

	/**
	 * Holds the real key while a dialog hides it from the screen underneath. 8888 means nothing is
	 * held.
	 */
	public int savedKeyCode = 8888;
	/**
	 * Start of the current splash step. Each loading step pads itself to 3 s measured from here.
	 */
	public long phaseStartTime;
	public byte menuCursor = 0;
	public String mainMenuItems[] = {	"开始游戏","读取进度","游戏帮助","关于游戏","退出游戏" };
	public int textPage = 0;
	/**
	 * Contest step: 0 is the intro, 1/3/5 show a stage's text and compute its score, 2/4/6 animate
	 * that score, and 7 is the scrolling ending.
	 */
	public byte stageIndex = 0;
	/**
	 * Counts up to score during the score animation. On the ending screen it is reused as the
	 * scroll distance in pixels.
	 */
	public int scoreProgress = 0;
	public int score = 0;
	public String resultText = "";
	public int spareCounter = 0;
	public byte animTick = 0;
	public String stageTexts[] = {
			"\n\n\n\n大家好，激动人心的一天终于到了，超级男生马上就要开始了！究竟评选结果如何呢？让我们期待选手们的表现吧！",
			"\n\n\n\n第一关 综合素质\n选手们将向大家展示他们的个人魅力、智力、力量、情感。不及格的选手没有资格进入下一关",
			"\n\n\n\n第二关 才艺技能\n在这一关，选手们展示的是他们的歌声、乐器、舞蹈。不及格的选手没有资格进入下一关",
			"\n\n\n\n第三关 人气评比\n明日之星冠军还是观众说了算，这将取决于你的名气！",
			"以自己超强的个人素质和非凡的才艺能力赢得了观众们的青睐，成为大众心目中的偶像，他的人生从此不再平凡，之后遂与超级唱片公司签约，等待他的将来又会是什么呢？尽请关超级男生梦工厂成名篇",
			"努力了一年，最终却没能进入前三名，但他也赢得了很多观众的热情支持，这动力使他决定再次努力参加明年的超级男生大赛！",
			"在残酷的比赛中被淘汰了，超男梦想也随之破灭，他回到了平凡的生活中，", "但之后由于他", "智力超群，在生物领域做出了不少研究贡献，最后成为了中外闻名的超级生物教授",
			"魅力非凡，被国际名模公司看中，最终成为了世界超级名模", "力量惊人，加上自身的苦练，成了国家一级运动员，最后获得了超级举重男生的称号",
			"有着商人的头脑，不断作些小投资，后来与跨国公司合作融资成功并借壳上市，最后成为超级富豪", "感情丰富，乐于助人，工作后进医院做了医生，最后获得超级医生称号",
			"综合素质极强，后移民米国，并参与政治，经过多年的政治生涯后，当上了米国总统，获得超级总统的称号",
			"平庸的他不得不面对现实，努力学习。工作后进入了手机游戏公司，后将自己的经历写成游戏，起名：超级男生" };
	/**
	 * Screen positions of five floating hearts. drawScoreScreen moves these in place on every
	 * frame.
	 */
	public int heartPositions[][] = {{15, 200}, {52, 130}, {88, 70}, {125, 170}, {150, 30}	};
	/**
	 * Home screen page: 0 and 1 are the two status pages, 2 the wardrobe, 3 the shoe rack, and 4
	 * and 5 the confirm-wear prompts for a top or for shoes.
	 */
	public byte homeState = 0;
	public byte blinkPhase = 0;
	public byte selectedSlot = 0;
	public byte roomState = 0;
	public String pauseMenuItems[] = {	"返回游戏","读取进度","游戏帮助","关于游戏","回主菜单"	};
	public byte menuState = 0;
	/**
	 * 0 when idle. While the player moves between locations it counts 1..4 (left) or -1..-4
	 * (right) over frames, then stats[0] changes.
	 */
	public byte swipeDirection = 0;
	/**
	 * Cloud positions are kept at ten times pixel scale and drawn at /10. Adding 1 or 2 each frame
	 * moves the clouds 0.1 or 0.2 px.
	 */
	public short upperCloudX = 0;
	public short lowerCloudX = 1000;
	/**
	 * Car x position. carPhase sets both its speed and which 25-px sprite frame is drawn.
	 */
	public short carX = -10;
	public byte carPhase = 0;
	public Calendar calendar ;
	public Date currentDate;
	public String locationNames[] = {"打工中介","商业中心","广告公司","超级学园","我的小屋"	};
	/**
	 * -1 once the list has appeared. Otherwise it counts up and reveals one more location-menu
	 * entry per frame.
	 */
	public byte listAnimStep = -1;
	/**
	 * Interaction mode shared by the location menu and shops: 0 browsing, 1 moving in a shop list,
	 * 2 confirm buttons shown, 4 not-enough-money message.
	 */
	public byte selectMode = 0;
	/**
	 * In the confirm buttons, 0 selects the left (accept) button and 1 the right one.
	 */
	public byte confirmState = 0;
	public Image currentChoiceImage;
	/**
	 * Hair bought today. It is copied into stats[2] only when that day's simulation ends.
	 */
	public byte selectedHairIndex;
	public short spriteFrame = 0;
	/**
	 * Frame counter for the day simulation. It runs from 0 to 36, and each stat change takes four
	 * of these frames.
	 */
	public short actionCount = 0;
	/**
	 * Last stat column whose four-frame display finished. It stops the same column from being
	 * processed twice.
	 */
	public byte lastScheduledSlot = -1;
	/**
	 * Stat change computed in phase 0 and reused for phases 1-3, so the random mood adjustment is
	 * rolled once per stat.
	 */
	public int lastRewardValue;
	/**
	 * Twelve points around the day dial. The heart marker sits at dialCoords[actionCount % 12].
	 */
	public short dialCoords[][] = {	{129, 44},{151, 65},{156, 85},{151, 104},{129, 126},{109, 130},{90, 126},{70, 104},{63, 84},{70, 65},{90, 44},{109, 39}};
	public String noMoneyText = "抱歉，您的钱不够。";
	public String priceSuffix = "";
	public String soldOutText = "非常抱歉，本店目前没有新样式。";
	public byte cursorIndex = 0;
	public int scrollOffset = 0;
	public byte notEnoughMoney = 0;
	public byte animCounter = 0;
	public byte blinkFlag;
	/**
	 * Side length of one lace frame tile and one sheet cell in drawTile and drawFrame.
	 */
	public int cellSize = 16;
	public String dialogText = "";
	public int dialogPage;
	public int dialogKind;
	public Random random = new Random();

	/**
	 * The thread starts before any resources are loaded. Loading happens in the splash steps that
	 * the thread's repaints drive.
	 */
	public GameCanvas() {
		setFullScreenMode(true);
		calendar = Calendar.getInstance();
		instance = this;
		running = true;
		keyCode = 8888;
		screenHeight = 320;
		screenWidth = 240;
		tileRows = screenHeight/cellSize;
		tileCols = screenWidth/cellSize;
		new Thread(this).start();
	}

	/**
	 * Builds itemLabels[row][1] from the row's (slot, amount) pairs. At each even column it
	 * appends statNames[slot] and the amount, and it stops at the first zero column. For row 5
	 * (pairs 12/450, 14/110, 11/110) it appends the name for slot 12 plus "450", the name for slot
	 * 14 plus "110", then the name for slot 11 plus "&110".
	 */
	public void buildEffectText(int row) {
		itemLabels[row][1] = "";
		loopIndex = 1;

		while (loopIndex < itemTable[row].length) {
			// A zero slot or amount ends the text, so a row with only a price, such as row 1, gets
			// an empty string.
			if (itemTable[row][loopIndex] == 0) {
				return;
			}

			if ((loopIndex % 2) == 0) {
				// Before the third pair's value it inserts '&'. The text drawers do not draw it
				// but restart their per-line character count there.
				if (loopIndex == 6) {
					itemLabels[row][1] = itemLabels[row][1] + statNames[itemTable[row][loopIndex - 1]] + "&" + itemTable[row][loopIndex];
				} else {
					itemLabels[row][1] = itemLabels[row][1] + statNames[itemTable[row][loopIndex - 1]] + itemTable[row][loopIndex];
				}
			}

			loopIndex++;
		}
	}

	/**
	 * Fills the stat labels and item rows 0-23, then builds effect text for rows 0-20 only. Rows
	 * 21-23 keep literal effect text, and their column 1 holds a fame amount rather than a stat
	 * slot, which would index past statNames.
	 */
	public void loadItemTables() {
		statNames[0] = "";
		statNames[6] = "心情";
		statNames[7] = "体力";
		statNames[8] = "成绩";
		statNames[9] = "金钱";
		statNames[10] = "魅力";
		statNames[11] = "智力";
		statNames[12] = "名气";
		statNames[13] = "力量";
		statNames[14] = "情感";
		statNames[15] = "体重";
		statNames[16] = "歌声";
		statNames[17] = "乐器";
		statNames[18] = "舞蹈";
		
		itemLabels[0][0] = "学生短发";
		itemTable[0][0] = 188;
		itemTable[0][1] = 10;
		itemTable[0][2] = 300;
		itemTable[0][3] = 11;
		itemTable[0][4] = 150;
		itemLabels[1][0] = "原来的发型";
		// The "original hair" row has a price but no stat pairs, so choosing it changes only
		// appearance and money.
		itemTable[1][0] = 20;
		itemLabels[2][0] = "金色诱惑";
		itemTable[2][0] = 299;
		itemTable[2][1] = 10;
		itemTable[2][2] = 350;
		itemTable[2][3] = 14;
		itemTable[2][4] = 180;
		itemLabels[3][0] = "棕色激情";
		itemTable[3][0] = 318;
		itemTable[3][1] = 10;
		itemTable[3][2] = 500;
		itemTable[3][3] = 13;
		itemTable[3][4] = 180;
		itemLabels[4][0] = "清爽飘逸";
		itemTable[4][0] = 448;
		itemTable[4][1] = 10;
		itemTable[4][2] = 420;
		itemTable[4][3] = 18;
		itemTable[4][4] = 100;
		itemLabels[5][0] = "魅力帅哥";
		itemTable[5][0] = 716;
		itemTable[5][1] = 12;
		itemTable[5][2] = 450;
		itemTable[5][3] = 14;
		itemTable[5][4] = 110;
		itemTable[5][5] = 11;
		itemTable[5][6] = 110;
		itemLabels[6][0] = "男子汉";
		itemTable[6][0] = 788;
		itemTable[6][1] = 10;
		itemTable[6][2] = 488;
		itemTable[6][3] = 13;
		itemTable[6][4] = 100;
		itemTable[6][5] = 11;
		itemTable[6][6] = 100;
		itemLabels[7][0] = "青春活力";
		itemTable[7][0] = 788;
		itemTable[7][1] = 12;
		itemTable[7][2] = 488;
		itemTable[7][3] = 16;
		itemTable[7][4] = 120;
		itemTable[7][5] = 17;
		itemTable[7][6] = 120;
		// Tops and shoes have empty names because their shops draw an icon plus price instead of a
		// name.
		itemLabels[8][0] = "";
		itemLabels[9][0] = "";
		itemTable[9][0] = 399;
		itemTable[9][1] = 10;
		itemTable[9][2] = 600;
		itemTable[9][3] = 13;
		itemTable[9][4] = 200;
		itemTable[9][5] = 11;
		itemTable[9][6] = 200;
		itemLabels[10][0] = "";
		itemTable[10][0] = 599;
		itemTable[10][1] = 10;
		itemTable[10][2] = 610;
		itemTable[10][3] = 12;
		itemTable[10][4] = 600;
		itemTable[10][5] = 14;
		itemTable[10][6] = 230;
		itemLabels[11][0] = "";
		itemTable[11][0] = 666;
		itemTable[11][1] = 11;
		itemTable[11][2] = 200;
		itemTable[11][3] = 12;
		itemTable[11][4] = 620;
		itemTable[11][5] = 13;
		itemTable[11][6] = 200;
		itemLabels[12][0] = "";
		itemTable[12][0] = 999;
		itemTable[12][1] = 10;
		itemTable[12][2] = 888;
		itemTable[12][3] = 12;
		itemTable[12][4] = 888;
		itemTable[12][5] = 18;
		itemTable[12][6] = 288;
		itemLabels[13][0] = "";
		itemTable[13][0] = 888;
		itemTable[13][1] = 10;
		itemTable[13][2] = 600;
		itemTable[13][3] = 14;
		itemTable[13][4] = 200;
		itemTable[13][5] = 16;
		itemTable[13][6] = 200;
		itemLabels[14][0] = "";
		itemTable[14][0] = 888;
		itemTable[14][1] = 16;
		itemTable[14][2] = 180;
		itemTable[14][3] = 17;
		itemTable[14][4] = 180;
		itemTable[14][5] = 18;
		itemTable[14][6] = 180;
		itemLabels[15][0] = "";
		itemTable[15][0] = 488;
		itemTable[15][1] = 10;
		itemTable[15][2] = 800;
		itemTable[15][3] = 11;
		itemTable[15][4] = 200;
		itemTable[15][5] = 13;
		itemTable[15][6] = 200;
		itemLabels[16][0] = "";
		itemTable[16][0] = 568;
		itemTable[16][1] = 10;
		itemTable[16][2] = 800;
		itemTable[16][3] = 12;
		itemTable[16][4] = 800;
		itemTable[16][5] = 14;
		itemTable[16][6] = 200;
		itemLabels[17][0] = "";
		itemTable[17][0] = 888;
		itemTable[17][1] = 16;
		itemTable[17][2] = 140;
		itemTable[17][3] = 17;
		itemTable[17][4] = 140;
		itemTable[17][5] = 18;
		itemTable[17][6] = 140;
		itemLabels[18][0] = "";
		itemTable[18][0] = 988;
		itemTable[18][1] = 10;
		itemTable[18][2] = 888;
		itemTable[18][3] = 12;
		itemTable[18][4] = 888;
		itemTable[18][5] = 18;
		itemTable[18][6] = 200;
		itemLabels[19][0] = "";
		itemTable[19][0] = 888;
		itemTable[19][1] = 11;
		itemTable[19][2] = 130;
		itemTable[19][3] = 13;
		itemTable[19][4] = 130;
		itemTable[19][5] = 16;
		itemTable[19][6] = 160;
		itemLabels[20][0] = "";
		itemTable[20][0] = 888;
		itemTable[20][1] = 10;
		itemTable[20][2] = 600;
		itemTable[20][3] = 12;
		itemTable[20][4] = 600;
		itemTable[20][5] = 17;
		itemTable[20][6] = 160;
		
		// Ad rows: column 0 is the price and column 1 the fame that drawWebShop writes into the
		// schedule row.
		itemLabels[21][0] = "HTML页面";
		itemLabels[21][1] = "增加名气200";
		itemTable[21][0] = 200;
		itemTable[21][1] = 200;
		itemLabels[22][0] = "FLASH页面";
		itemLabels[22][1] = "增加名气400";
		itemTable[22][0] = 350;
		itemTable[22][1] = 400;
		itemLabels[23][0] = "门户网站";
		itemLabels[23][1] = "增加名气600";
		itemTable[23][0] = 500;
		itemTable[23][1] = 600;

		counter = 0;
		while (counter < 21) {
			buildEffectText(counter);
			counter++;
		}
	}

	/**
	 * Resets a character to new-game values. It runs once during loading and again when a new game
	 * starts. stats[0] = 5 starts at home, stats[4] = -1 means no shoes, and weight 9200 displays
	 * as 46.
	 */
	public void initDefaults() {
		stats[0] = 5;
		stats[1] = 0;
		stats[2] = 1;
		stats[3] = 0;
		stats[4] = -1;
		stats[5] = 0;
		stats[6] = 90;
		stats[7] = 99;
		stats[8] = 90;
		stats[9] = 300;
		stats[10] = 10;
		stats[11] = 20;
		stats[12] = 10;
		stats[13] = 30;
		stats[14] = 15;
		stats[15] = 9200;
		stats[16] = 8;
		stats[17] = 8;
		stats[18] = 8;
		stats[19] = 0;
		stats[20] = 0;
		stats[21] = 0;
		stats[22] = 0;
		
		// The -1 entries must match the indices in stats[2], stats[3] and stats[4], because
		// drawAvatar picks the worn sprite from the stat while the shops and wardrobe read the
		// stock codes.
		hairStock[0] = 1;
		hairStock[1] = -1;
		hairStock[2] = 1;
		hairStock[3] = 1;
		hairStock[4] = 1;
		hairStock[5] = 0;
		hairStock[6] = 0;
		hairStock[7] = 0;
		topStock[0] = -1;
		topStock[1] = 1;
		topStock[2] = 1;
		topStock[3] = 1;
		topStock[4] = 0;
		topStock[5] = 0;
		topStock[6] = 0;
		shoeStock[0] = 1;
		shoeStock[1] = 1;
		shoeStock[2] = 0;
		shoeStock[3] = 0;
		shoeStock[4] = 0;
		shoeStock[5] = 0;
	
		// Row 0 is location 0, option 0: sprite 15, 2 days, mood -3, stamina -4, grades -3, money
		// +20, strength +5. drawDaySimulation later adds strength/4 to the money.
		scheduleTable[0][0] = 0;
		scheduleTable[0][1] = 0;
		scheduleTable[0][2] = 15;
		scheduleTable[0][3] = 0;
		scheduleTable[0][4] = 0;
		scheduleTable[0][5] = 2;
		scheduleTable[0][6] = -3;
		scheduleTable[0][7] = -4;
		scheduleTable[0][8] = -3;
		scheduleTable[0][9] = 20;
		scheduleTable[0][10] = 0;
		scheduleTable[0][11] = 0;
		scheduleTable[0][12] = 0;
		scheduleTable[0][13] = 5;
		scheduleTable[0][14] = 0;
		scheduleTable[0][15] = 0;
		scheduleTable[0][16] = 0;
		scheduleTable[0][17] = 0;
		scheduleTable[0][18] = 0;
		
		scheduleTable[1][0] = 0;
		scheduleTable[1][1] = 1;
		scheduleTable[1][2] = 13;
		scheduleTable[1][3] = 0;
		scheduleTable[1][4] = 0;
		scheduleTable[1][5] = 3;
		scheduleTable[1][6] = -3;
		scheduleTable[1][7] = -3;
		scheduleTable[1][8] = 1;
		scheduleTable[1][9] = 25;
		scheduleTable[1][10] = 0;
		scheduleTable[1][11] = 5;
		scheduleTable[1][12] = 0;
		scheduleTable[1][13] = 0;
		scheduleTable[1][14] = 0;
		scheduleTable[1][15] = 30;
		scheduleTable[1][16] = 0;
		scheduleTable[1][17] = 0;
		scheduleTable[1][18] = 0;
		
		scheduleTable[2][0] = 0;
		scheduleTable[2][1] = 2;
		scheduleTable[2][2] = 5;
		scheduleTable[2][3] = 0;
		scheduleTable[2][4] = 0;
		scheduleTable[2][5] = 3;
		scheduleTable[2][6] = -2;
		scheduleTable[2][7] = -5;
		scheduleTable[2][8] = -5;
		scheduleTable[2][9] = 30;
		scheduleTable[2][10] = 0;
		scheduleTable[2][11] = 0;
		scheduleTable[2][12] = 2;
		scheduleTable[2][13] = 0;
		scheduleTable[2][14] = 0;
		scheduleTable[2][15] = 20;
		scheduleTable[2][16] = 0;
		scheduleTable[2][17] = 0;
		scheduleTable[2][18] = 0;
		
		scheduleTable[3][0] = 0;
		scheduleTable[3][1] = 3;
		scheduleTable[3][2] = 3;
		scheduleTable[3][3] = 0;
		scheduleTable[3][4] = 0;
		scheduleTable[3][5] = 2;
		scheduleTable[3][6] = 4;
		scheduleTable[3][7] = -4;
		scheduleTable[3][8] = -4;
		scheduleTable[3][9] = 0;
		scheduleTable[3][10] = 1;
		scheduleTable[3][11] = 0;
		scheduleTable[3][12] = 3;
		scheduleTable[3][13] = 0;
		scheduleTable[3][14] = 4;
		scheduleTable[3][15] = 5;
		scheduleTable[3][16] = 0;
		scheduleTable[3][17] = 0;
		scheduleTable[3][18] = 0;
		
		// Rows 4, 6 and 7 are the hair, clothes and shoe options. Their money column is 0 here,
		// and the shop writes the item price into it at purchase.
		scheduleTable[4][0] = 1;
		scheduleTable[4][1] = 0;
		scheduleTable[4][2] = -1;
		scheduleTable[4][3] = 0;
		scheduleTable[4][4] = 0;
		scheduleTable[4][5] = 1;
		scheduleTable[4][6] = 3;
		scheduleTable[4][7] = -3;
		scheduleTable[4][8] = -4;
		scheduleTable[4][9] = 0;
		scheduleTable[4][10] = 0;
		scheduleTable[4][11] = 0;
		scheduleTable[4][12] = 0;
		scheduleTable[4][13] = 0;
		scheduleTable[4][14] = 0;
		scheduleTable[4][15] = 10;
		scheduleTable[4][16] = 0;
		scheduleTable[4][17] = 0;
		scheduleTable[4][18] = 0;
		
		// Row 5 charges its fixed 300 directly through the money column (-300) and grants charm
		// +55. The location menu checks stats[9] + column 9 >= 0 before allowing it.
		scheduleTable[5][0] = 1;
		scheduleTable[5][1] = 1;
		scheduleTable[5][2] = 0;
		scheduleTable[5][3] = 0;
		scheduleTable[5][4] = 0;
		scheduleTable[5][5] = 2;
		scheduleTable[5][6] = 3;
		scheduleTable[5][7] = -2;
		scheduleTable[5][8] = -4;
		scheduleTable[5][9] = -300;
		scheduleTable[5][10] = 55;
		scheduleTable[5][11] = 0;
		scheduleTable[5][12] = 0;
		scheduleTable[5][13] = 0;
		scheduleTable[5][14] = 0;
		scheduleTable[5][15] = 15;
		scheduleTable[5][16] = 0;
		scheduleTable[5][17] = 0;
		scheduleTable[5][18] = 0;
		
		scheduleTable[6][0] = 1;
		scheduleTable[6][1] = 2;
		scheduleTable[6][2] = 8;
		scheduleTable[6][3] = 0;
		scheduleTable[6][4] = 0;
		scheduleTable[6][5] = 1;
		scheduleTable[6][6] = 3;
		scheduleTable[6][7] = -4;
		scheduleTable[6][8] = -4;
		scheduleTable[6][9] = 0;
		scheduleTable[6][10] = 0;
		scheduleTable[6][11] = 0;
		scheduleTable[6][12] = 0;
		scheduleTable[6][13] = 0;
		scheduleTable[6][14] = 0;
		scheduleTable[6][15] = 12;
		scheduleTable[6][16] = 0;
		scheduleTable[6][17] = 0;
		scheduleTable[6][18] = 0;
		
		scheduleTable[7][0] = 1;
		scheduleTable[7][1] = 3;
		scheduleTable[7][2] = 8;
		scheduleTable[7][3] = 0;
		scheduleTable[7][4] = 0;
		scheduleTable[7][5] = 1;
		scheduleTable[7][6] = 2;
		scheduleTable[7][7] = -3;
		scheduleTable[7][8] = -4;
		scheduleTable[7][9] = 0;
		scheduleTable[7][10] = 0;
		scheduleTable[7][11] = 0;
		scheduleTable[7][12] = 0;
		scheduleTable[7][13] = 0;
		scheduleTable[7][14] = 0;
		scheduleTable[7][15] = 13;
		scheduleTable[7][16] = 0;
		scheduleTable[7][17] = 0;
		scheduleTable[7][18] = 0;
		
		scheduleTable[8][0] = 1;
		scheduleTable[8][1] = 4;
		scheduleTable[8][2] = 4;
		scheduleTable[8][3] = 0;
		scheduleTable[8][4] = 0;
		scheduleTable[8][5] = 1;
		scheduleTable[8][6] = 30;
		scheduleTable[8][7] = 30;
		scheduleTable[8][8] = -3;
		scheduleTable[8][9] = -80;
		scheduleTable[8][10] = 0;
		scheduleTable[8][11] = 0;
		scheduleTable[8][12] = 0;
		scheduleTable[8][13] = 0;
		scheduleTable[8][14] = 0;
		scheduleTable[8][15] = 100;
		scheduleTable[8][16] = 0;
		scheduleTable[8][17] = 0;
		scheduleTable[8][18] = 0;
		
		// Row 9 is the web-ad option. Its money and fame columns are filled in by drawWebShop from
		// the chosen ad row.
		scheduleTable[9][0] = 2;
		scheduleTable[9][1] = 0;
		scheduleTable[9][2] = 14;
		scheduleTable[9][3] = 0;
		scheduleTable[9][4] = 0;
		scheduleTable[9][5] = 5;
		scheduleTable[9][6] = -1;
		scheduleTable[9][7] = -3;
		scheduleTable[9][8] = -3;
		scheduleTable[9][9] = 0;
		scheduleTable[9][10] = 0;
		scheduleTable[9][11] = 0;
		scheduleTable[9][12] = 0;
		scheduleTable[9][13] = 0;
		scheduleTable[9][14] = 0;
		scheduleTable[9][15] = 20;
		scheduleTable[9][16] = 0;
		scheduleTable[9][17] = 0;
		scheduleTable[9][18] = 0;
		
		scheduleTable[10][0] = 2;
		scheduleTable[10][1] = 1;
		scheduleTable[10][2] = 6;
		scheduleTable[10][3] = 0;
		scheduleTable[10][4] = 0;
		scheduleTable[10][5] = 2;
		scheduleTable[10][6] = -1;
		scheduleTable[10][7] = -2;
		scheduleTable[10][8] = -3;
		scheduleTable[10][9] = -150;
		scheduleTable[10][10] = 0;
		scheduleTable[10][11] = 0;
		scheduleTable[10][12] = 40;
		scheduleTable[10][13] = 0;
		scheduleTable[10][14] = 0;
		scheduleTable[10][15] = 20;
		scheduleTable[10][16] = 0;
		scheduleTable[10][17] = 0;
		scheduleTable[10][18] = 0;
		
		scheduleTable[11][0] = 3;
		scheduleTable[11][1] = 0;
		scheduleTable[11][2] = 12;
		scheduleTable[11][3] = 0;
		scheduleTable[11][4] = 0;
		scheduleTable[11][5] = 3;
		scheduleTable[11][6] = -3;
		scheduleTable[11][7] = -3;
		scheduleTable[11][8] = 15;
		scheduleTable[11][9] = 0;
		scheduleTable[11][10] = 1;
		scheduleTable[11][11] = 5;
		scheduleTable[11][12] = 1;
		scheduleTable[11][13] = 0;
		scheduleTable[11][14] = 2;
		scheduleTable[11][15] = 20;
		scheduleTable[11][16] = 0;
		scheduleTable[11][17] = 0;
		scheduleTable[11][18] = 0;
		
		scheduleTable[12][0] = 3;
		scheduleTable[12][1] = 1;
		scheduleTable[12][2] = 9;
		scheduleTable[12][3] = 0;
		scheduleTable[12][4] = 0;
		scheduleTable[12][5] = 2;
		scheduleTable[12][6] = -1;
		scheduleTable[12][7] = -1;
		scheduleTable[12][8] = -2;
		scheduleTable[12][9] = 0;
		scheduleTable[12][10] = 1;
		scheduleTable[12][11] = 0;
		scheduleTable[12][12] = 0;
		scheduleTable[12][13] = 0;
		scheduleTable[12][14] = 1;
		scheduleTable[12][15] = 20;
		scheduleTable[12][16] = 15;
		scheduleTable[12][17] = 0;
		scheduleTable[12][18] = 0;
		
		scheduleTable[13][0] = 3;
		scheduleTable[13][1] = 2;
		scheduleTable[13][2] = 5;
		scheduleTable[13][3] = 0;
		scheduleTable[13][4] = 0;
		scheduleTable[13][5] = 2;
		scheduleTable[13][6] = -1;
		scheduleTable[13][7] = -1;
		scheduleTable[13][8] = -2;
		scheduleTable[13][9] = 0;
		scheduleTable[13][10] = 1;
		scheduleTable[13][11] = 1;
		scheduleTable[13][12] = 0;
		scheduleTable[13][13] = 0;
		scheduleTable[13][14] = 0;
		scheduleTable[13][15] = 20;
		scheduleTable[13][16] = 0;
		scheduleTable[13][17] = 15;
		scheduleTable[13][18] = 0;
		
		scheduleTable[14][0] = 3;
		scheduleTable[14][1] = 3;
		scheduleTable[14][2] = 2;
		scheduleTable[14][3] = 0;
		scheduleTable[14][4] = 0;
		scheduleTable[14][5] = 2;
		scheduleTable[14][6] = -1;
		scheduleTable[14][7] = -1;
		scheduleTable[14][8] = -2;
		scheduleTable[14][9] = 0;
		scheduleTable[14][10] = 1;
		scheduleTable[14][11] = 0;
		scheduleTable[14][12] = 0;
		scheduleTable[14][13] = 1;
		scheduleTable[14][14] = 0;
		scheduleTable[14][15] = -50;
		scheduleTable[14][16] = 0;
		scheduleTable[14][17] = 0;
		scheduleTable[14][18] = 15;
		
		scheduleTable[15][0] = 3;
		scheduleTable[15][1] = 4;
		scheduleTable[15][2] = 11;
		scheduleTable[15][3] = 0;
		scheduleTable[15][4] = 0;
		scheduleTable[15][5] = 1;
		scheduleTable[15][6] = -1;
		scheduleTable[15][7] = -4;
		scheduleTable[15][8] = -2;
		scheduleTable[15][9] = -50;
		scheduleTable[15][10] = 1;
		scheduleTable[15][11] = 0;
		scheduleTable[15][12] = 0;
		scheduleTable[15][13] = 2;
		scheduleTable[15][14] = 0;
		scheduleTable[15][15] = -300;
		scheduleTable[15][16] = 0;
		scheduleTable[15][17] = 0;
		scheduleTable[15][18] = 0;
		
		scheduleTable[16][0] = 4;
		scheduleTable[16][1] = 0;
		scheduleTable[16][2] = 10;
		scheduleTable[16][3] = 0;
		scheduleTable[16][4] = 0;
		scheduleTable[16][5] = 1;
		scheduleTable[16][6] = 0;
		scheduleTable[16][7] = 10;
		scheduleTable[16][8] = -3;
		scheduleTable[16][9] = 0;
		scheduleTable[16][10] = -1;
		scheduleTable[16][11] = -1;
		scheduleTable[16][12] = 0;
		scheduleTable[16][13] = -1;
		scheduleTable[16][14] = 0;
		scheduleTable[16][15] = 120;
		scheduleTable[16][16] = 0;
		scheduleTable[16][17] = 0;
		scheduleTable[16][18] = 0;
		
		scheduleTable[17][0] = 4;
		scheduleTable[17][1] = 1;
		scheduleTable[17][2] = 1;
		scheduleTable[17][3] = 0;
		scheduleTable[17][4] = 0;
		scheduleTable[17][5] = 2;
		scheduleTable[17][6] = 8;
		scheduleTable[17][7] = -1;
		scheduleTable[17][8] = -2;
		scheduleTable[17][9] = -15;
		scheduleTable[17][10] = 0;
		scheduleTable[17][11] = 2;
		scheduleTable[17][12] = 2;
		scheduleTable[17][13] = 0;
		scheduleTable[17][14] = 4;
		scheduleTable[17][15] = 40;
		scheduleTable[17][16] = 0;
		scheduleTable[17][17] = 0;
		scheduleTable[17][18] = 0;
		
		// Row 18 is the only row whose end of day calls saveGame.
		scheduleTable[18][0] = 4;
		scheduleTable[18][1] = 2;
		scheduleTable[18][2] = 7;
		scheduleTable[18][3] = 0;
		scheduleTable[18][4] = 0;
		scheduleTable[18][5] = 1;
		scheduleTable[18][6] = 1;
		scheduleTable[18][7] = 1;
		scheduleTable[18][8] = 1;
		scheduleTable[18][9] = 0;
		scheduleTable[18][10] = 1;
		scheduleTable[18][11] = 1;
		scheduleTable[18][12] = 1;
		scheduleTable[18][13] = 1;
		scheduleTable[18][14] = 1;
		scheduleTable[18][15] = 0;
		scheduleTable[18][16] = 0;
		scheduleTable[18][17] = 0;
		scheduleTable[18][18] = 0;
	}

	protected void paint(Graphics g) {
		drawScreen(g);
	}

	/**
	 * Loads the item tables, then drives frames until running is cleared. All game logic runs
	 * inside paint through repaintFrame.
	 */
	public void run() {
		loadItemTables();
		screenState = 0;
		subState = 0;

		while (running) {
			try {
				repaintFrame();
				// Targets about 139 ms per frame. If the last repaint took 100 ms it sleeps 39 ms,
				// and if it took 139 ms or more it still sleeps 20 ms.
				sleepMillis = 139L - (System.currentTimeMillis() - lastFrameTime);

				if (sleepMillis <= 0) {
					sleepMillis = 20L;
				}

				Thread.sleep(sleepMillis);
				lastFrameTime = System.currentTimeMillis();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		if (sg.instance != null) {
			sg.instance.destroyApp(true);
		}
	}

	/**
	 * serviceRepaints blocks until the pending paint finishes, so each loop pass performs exactly
	 * one logic-and-draw step before sleeping.
	 */
	private void repaintFrame() {
		repaint();
		serviceRepaints();
	}

	/**
	 * While a dialog is up, the key is moved into savedKeyCode so the screen underneath sees 8888,
	 * then restored for advanceDialog.
	 */
	private void drawScreen(Graphics g) {
		if (messageShown) {
			savedKeyCode = keyCode;
			keyCode = 8888;
		}

		switch (screenState) {
		case 0:
			drawSplash(g);
			break;

		case 1:
			drawMainMenu(g);
			break;

		case 2:
			drawGameState(g);
		}

		if (eventActive) {
			eventList[currentEventIndex].draw(this, g);
		}

		if (messageShown) {
			if (savedKeyCode != 8888) {
				keyCode = savedKeyCode;
			}

			advanceDialog();
			// Dialog coordinates are relative to (32,50). This is added to any translation made
			// earlier in the same paint, such as the city scene's 62-px shift, and it is undone
			// afterwards.
			g.translate(32, 50);
			drawDialog(g);
			g.translate(-32, -50);
			savedKeyCode = 8888;
		}
	}

	/**
	 * The switch post-increments subState, so each paint runs one step. Step 0 shows the first
	 * logo, 1 loads UI images, defaults and events behind the second logo, 2 loads title images,
	 * and 3 loads figure parts and sprites and then opens the main menu.
	 */
	private void drawSplash(Graphics g) {
		switch (subState++) {
		case 0:
			try {
				System.gc();
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0XFFFFFF);
				g.fillRect(0, 0, screenWidth, screenHeight);
				logoImage = Image.createImage("/logo1.png");
				// Subtraction binds tighter than >>, so this is (240 - width)/2, centring the
				// logo. Anchor 20 is TOP|LEFT.
				g.drawImage(logoImage, screenWidth - logoImage.getWidth()>> 1, screenHeight - logoImage.getHeight()>> 1, 20);
				phaseStartTime = System.currentTimeMillis();
			} catch (Exception e) {
			}

			break;

		case 1:
			try {
				phaseStartTime = System.currentTimeMillis();
				loadUiImages();
				initDefaults();
				g.setColor(0XFFFFFF);
				g.fillRect(0, 0, screenWidth, screenHeight);
				logoImage = Image.createImage("/logo2.png");
				g.drawImage(logoImage, screenWidth - logoImage.getWidth()>> 1, screenHeight - logoImage.getHeight()>> 1, 20);

				// Pads the step to 3 s from phaseStartTime. If loading took 1200 ms it sleeps 1800
				// ms, blocking the paint call for that time.
				if (3000L - (System.currentTimeMillis() - phaseStartTime) > 0L) {
					Thread.sleep(3000L - (System.currentTimeMillis() - phaseStartTime));
				}

				phaseStartTime = System.currentTimeMillis();
				System.gc();
				loadGameData(1);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;

		case 2:
			try {
				loadTitleImages();

				if (3000L - (System.currentTimeMillis() - phaseStartTime) > 0L) {
					Thread.sleep(3000L - (System.currentTimeMillis() - phaseStartTime));
				}

				phaseStartTime = System.currentTimeMillis();
				logoImage = null;
				System.gc();
				g.drawImage(titleImage, 0, 0, 20);
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			break;

		case 3:
			try {
				loadPartImages();
				loadSprites();

				if (3000L - (System.currentTimeMillis() - phaseStartTime) > 0L) {
					Thread.sleep(3000L - (System.currentTimeMillis() - phaseStartTime));
				}

				screenState = 1;
				subState = 0;
				menuCursor = 0;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * In subState 0 it draws the menu and handles keys. Choosing an item sets subState to cursor +
	 * 1, selecting new game, load, help, about or exit in cases 1-5.
	 */
	private void drawMainMenu(Graphics g) {
		switch (subState) {
		case 0:
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(titleImage, 0, 0, 20);
			g.setClip(0, 0, screenWidth, screenHeight);
			setDefaultFont(g);

			loopIndex = 0;
			while (loopIndex < mainMenuItems.length) {
				// Items are 29 px apart starting at y = 108. Text sits 3 px lower and 11 px to the
				// right of its board.
				g.drawImage(boardImage, 93, 38 + (loopIndex * 29) + 70, 20);
				if (loopIndex == menuCursor) {
					drawShadowText(g, mainMenuItems[loopIndex], 104, 41 + (loopIndex * 29) + 70, 0XFFFFFF, 0X78501F, 20);
				} else {
					drawShadowText(g, mainMenuItems[loopIndex], 104, 41 + (loopIndex * 29) + 70, 0XFFD157, 0X78501F, 20);
				}
				loopIndex++;
			}

			switch (keyCode) {
			case -6: // 确定
			case 53:
				subState = menuCursor + 1;
				keyCode = 8888;
				break;

			case -2: // 向下键
				if (menuCursor < mainMenuItems.length - 1) {
					menuCursor++;
				} else {
					menuCursor = 0;
				}

				keyCode = 8888;
				break;

			case -1: // 向上键
				if (menuCursor > 0) {
					menuCursor--;
				} else {
					menuCursor = (byte) (mainMenuItems.length - 1);
				}

				keyCode = 8888;
			}

			break;

		case 1:
			initDefaults();
			// subState 6 has no case in this switch, so nothing more is drawn on the menu while
			// the other displayable is current.
			subState = 6;
			Display.getDisplay(sg.instance).setCurrent(sg.instance.nameBox);
			break;

		case 2:
			// loadGame returns 0 when nothing loaded, which falls back to the menu. On success
			// loadGame has already switched screenState to the game.
			if (loadGame() == 0) {
				subState = 0;
			}

			break;

		case 3:
			if (drawTextPage(g, introText, 1) != 0) {
				subState = 0;
			}

			break;

		case 4:
			if (drawTextPage(g, aboutText, 1) != 0) {
				subState = 0;
			}

			break;

		case 5:
			running = false;
			
		}
	}

	/**
	 * Paged text viewer with 13 lines per page and 11 characters per line. It returns 1 only when
	 * the back key (-7) is pressed, and textPage is reset then. flag 1 draws page and back
	 * buttons, and flag 0 draws a portrait and a blinking heart.
	 */
	public byte drawTextPage(Graphics g, String text, int flag) {
		int linesPerPage = 13;
		int startY = 19;
		int startX = 28;
		int charsPerRow = 11;
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(242, 233, 192);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0XFFFFFF);
		g.fillRect(0, 0, screenWidth, screenHeight);
		drawFrame(g, 0, 0, tileCols, tileRows, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		setDefaultFont(g);
		int lineCount = 0;
		int colCount = 0;
		int pos;

		// Skips characters until textPage * 13 wrapped lines have passed. With textPage 1, drawing
		// starts after the 13th line break, counting both 11-character wraps and '\n'.
		for (pos = 0; pos < text.length() && (lineCount / linesPerPage) < textPage; pos++) {
			if (++colCount >= charsPerRow || text.charAt(pos) == '\n') {
				lineCount++;
				colCount = 0;
			}

			if (text.charAt(pos) == '&') {
				colCount = 0;
			}
		}

		if (pos < text.length()) {
			drawWrappedTextColored(g, text, startX, startY, pos, linesPerPage, charsPerRow, 0X5070, 0XFFFFFF);
		} else {
			// If the skip ran off the end, the requested page is past the last one, so it steps
			// back and the next frame shows the previous page.
			textPage--;
		}

		switch (keyCode) {
		case -7: // 返回
			keyCode = 8888;
			textPage = 0;
			return 1;

		case -6: // 确定
		case -2: // 向下键
		case 53:
			if (pos < text.length()) {
				textPage++;
			}

			break;

		case -1: // 向上键
			if (textPage > 0) {
				textPage--;
			}
		}

		keyCode = 8888;

		if (flag == 1) {
			g.setClip(15, 271, 27, 27);
			g.drawImage(barImage, -21, 271, 20);
			g.setClip(36, 271, 27, 27);
			g.drawImage(barImage, -50, 271, 20);
			g.setClip(179, 271, 27, 27);
			g.drawImage(barImage, 143, 271, 20);
			g.setClip(200, 271, 27, 27);
			g.drawImage(barImage, 114, 271, 20);
			g.setColor(0);
			setDefaultFont(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			drawShadowText(g, "翻页", 24, 275, 0X784010, 0XFFFFFF, 20);
			drawShadowText(g, "返回", 187, 275, 0X784010, 0XFFFFFF, 20);
		}

		if (flag == 0) {
			g.setClip(60, 12, 44, 60);
			g.drawImage(npcImage, -28, 12, 20);
			blinkPhase = (byte) ((blinkPhase + 1) % 2);
			g.setClip(199, 281, 15, 14);
			g.drawImage(heartImage, 139 - (15 * blinkPhase), 281, 20);
		}

		return 0;
	}

	/**
	 * subState selects the in-game screen: 0 city, 1-4 shops, 5 location menu, 6 pause, 7 home, 8
	 * day simulation, 10 contest.
	 */
	private void drawGameState(Graphics g) {
		switch (subState) {
		case 0:
			drawCityScene(g, 0);
			break;

		case 1:
			drawClothesShop(g);
			break;

		case 2:
			drawHairShop(g);
			break;

		case 3:
			drawShoeShop(g);
			break;

		case 4:
			drawWebShop(g);
			break;

		case 5:
			drawLocationMenu(g);
			break;

		case 6:
			drawPauseMenu(g);
			break;

		case 7:
			drawHomeScreen(g);
			break;

		case 8:
			drawDaySimulation(g);
			break;

		case 10:
			drawContest(g);
		}
	}

	/**
	 * Runs the contest stage by stage. Text pages advance when drawTextPage reports the back key.
	 * Each stage's score is computed once as its text page is left, then animated in the following
	 * even stage.
	 */
	public void drawContest(Graphics g) {
		switch (stageIndex) {
		case 0:
			if (drawTextPage(g, stageTexts[0], 0) != 0) {
				stageIndex++;
			}

			break;

		case 1:
		case 3:
		case 5:
			// stageIndex 1, 3 and 5 map to stageTexts 1, 2 and 3.
			if (drawTextPage(g, stageTexts[1 + (stageIndex / 2)], 0) != 0) {
				resultText = "恭喜你顺利过关！";

				switch (stageIndex) {
				case 1:
					// Each of charm/15, intelligence/7, strength/6 and emotion/7 is capped at 100,
					// then the four are summed and divided by 4. Charm 900, intelligence 420,
					// strength 480 and emotion 560 give 60+60+80+80 = 280, so a score of 70.
					scratchWidth = stats[10] / 15;

					if (scratchWidth > 100) {
						scratchWidth = 100;
					}

					score = scratchWidth;
					scratchWidth = stats[11] / 7;

					if (scratchWidth > 100) {
						scratchWidth = 100;
					}

					score += scratchWidth;
					scratchWidth = stats[13] / 6;

					if (scratchWidth > 100) {
						scratchWidth = 100;
					}

					score += scratchWidth;
					scratchWidth = stats[14] / 7;

					if (scratchWidth > 100) {
						scratchWidth = 100;
					}

					score += scratchWidth;
					score /= 4;

					// If any stat is under its threshold, a quarter is removed. Charm 750 turns
					// 270/4 = 67 into 67 - 16 = 51, which is below 60 and eliminates.
					if (stats[10] < 800 || stats[11] < 400 || stats[13] < 400 || stats[14] < 400) {
						score -= score / 4;
					}

					if (score > 100) {
						score = 100;
					}

					if (score < 60) {
						resultText = "对不起,你被淘汰了！";
					}

					break;

				case 3:
					// Three skill terms are capped at 100 each, but the sum is divided by 4, so
					// this stage peaks at 75. Skills of 1200 each give 240/4 = 60, exactly the
					// pass mark.
					scratchWidth = stats[16] / 15;

					if (scratchWidth > 100) {
						scratchWidth = 100;
					}

					score = scratchWidth;
					scratchWidth = stats[17] / 15;

					if (scratchWidth > 100) {
						scratchWidth = 100;
					}

					score += scratchWidth;
					scratchWidth = stats[18] / 15;

					if (scratchWidth > 100) {
						scratchWidth = 100;
					}

					score += scratchWidth;
					score /= 4;

					if (stats[16] < 350 || stats[17] < 350 || stats[18] < 350) {
						score -= score / 4;
					}

					if (score < 60) {
						resultText = "对不起,你被淘汰了！";
					}

					break;

				case 5:
					// Fame/30 with no cap. Scores above 100 make the champion ending possible
					// later. Fame 3100 gives 103.
					score = stats[12] / 30;

					if (score < 60) {
						resultText = "对不起,你被淘汰了！";
					}
				}

				stageIndex++;
				scoreProgress = 0;
			}

			break;

		case 2:
		case 4:
		case 6:
			// Maps stages 2, 4 and 6 to modes 0, 1 and 2, which pick the bar colour and heart
			// frames.
			drawScoreScreen(g, (stageIndex / 2) - 1);

			// Counts up one per frame while the gap is at least score/8, then slows. For score 70
			// the step is 8, so the count is immediate up to 62, and from 63 each increment waits
			// longer (2 frames at 63, up to 8 at 69).
			if (scoreProgress < score) {
				scratchInt = score / 8;

				if (scratchInt == 0) {
					scratchInt = 1;
				}

				counter = (score - scoreProgress) / scratchInt;

				if (counter > 0) {
					scoreProgress++;
				} else {
					animTick++;

					if (animTick > (scoreProgress + scratchInt) - score) {
						animTick = 0;
						scoreProgress++;
						keyCode = 8888;
					}
				}
			} else {
				// Once the count matches the score, the result text is shown and the next stage
				// waits for back or 5.
				drawFrame(g, 54, 60, 7, 4, 2);
				g.setClip(0, 0, screenWidth, screenHeight);
				drawWrappedTextColored(g, resultText, 74, 75, 0, 2, 5, 0XB82838, 0XFFFFFF);

				switch (keyCode) {
				case -7: // 返回
				case 53:
					// Failure ends the contest. The stage-one composite is recomputed without the
					// penalty, and the first matching test in this order picks the career text and
					// title. A composite over 95 wins before any single-stat test.
					if (score < 60) {
						resultText = statNames[0] + stageTexts[6];
						offset = 0;
						scratchWidth = stats[10] / 15;

						if (scratchWidth > 100) {
							scratchWidth = 100;
						}

						score = scratchWidth;
						scratchWidth = stats[11] / 7;

						if (scratchWidth > 100) {
							scratchWidth = 100;
						}

						score += scratchWidth;
						scratchWidth = stats[13] / 6;

						if (scratchWidth > 100) {
							scratchWidth = 100;
						}

						score += scratchWidth;
						scratchWidth = stats[14] / 7;

						if (scratchWidth > 100) {
							scratchWidth = 100;
						}

						score += scratchWidth;
						score /= 4;

						if (score > 95) {
							resultText = (resultText + stageTexts[7]) + stageTexts[13];
							offset = 1;
							statNames[1] = "超级政治家";
						} else {
							if (stats[10] > 3000) {
								resultText = (resultText + stageTexts[7]) + stageTexts[9];
								statNames[1] = "超级模特";
							} else {
								if (stats[11] > 1500) {
									resultText = (resultText + stageTexts[7]) + stageTexts[8];
									statNames[1] = "超级教授";
								} else {
									if (stats[13] > 1500) {
										resultText = (resultText + stageTexts[7]) + stageTexts[10];
										statNames[1] = "超级运动员";
									} else {
										if (stats[14] > 1500) {
											resultText = (resultText + stageTexts[7]) + stageTexts[12];
											statNames[1] = "超级医生";
										} else {
											if (stats[9] > 9999) {
												resultText = (resultText + stageTexts[7]) + stageTexts[11];
												statNames[1] = "超级富豪";
											} else {
												resultText = resultText + stageTexts[14];
												statNames[1] = "超级程序员";
											}
										}
									}
								}
							}
						}

						stageIndex = 7;
						scoreProgress = 0;
					} else {
						// After the final stage, a score over 100 gives the champion text.
						// Otherwise the rank is 10 - (score - 60)/6: score 60 is 10th, 84 is 6th
						// and 100 is 4th.
						if (stageIndex == 6) {
							if (score > 100) {
								resultText = (statNames[0] + stageTexts[4]);
								statNames[1] = "超级男生冠军";
							} else {
								resultText = (statNames[0] + stageTexts[5]);
								statNames[1] = "超级男生第" + (10 - ((score - 60) / 6)) + "名";
							}

							scoreProgress = 0;
						}

						// Moves to the next stage's text, or from stage 6 to the ending. A failure
						// jumps straight to 7.
						stageIndex++;
					}
				}

				keyCode = 8888;
			}

			break;

		// Ending card: name, age and title beside the avatar, and the result text scrolls up one
		// pixel per frame inside a clip from y 105 to 185. After 240 frames a blinking heart
		// appears and back returns to the main menu.
		case 7:
			drawFrame(g, 0, 0, tileCols, tileRows, 1);
			image320 = null;
			System.gc();
			setDefaultFont(g);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0XB50038);
			g.drawRect(13, 16, 66, 82);
			g.setColor(0XFFD9DA);
			g.fillRect(14, 17, 65, 81);
			g.setColor(0XE0668B);
			g.drawRect(15, 18, 62, 78);
			drawShadowText(g, statNames[0], 87, 26, 0XB40139, 0XFFFFFF, 20);
			drawShadowText(g, "18岁", 87, 51, 0XB40139, 0XFFFFFF, 20);
			drawShadowText(g, statNames[1], 87, 76, 0XB40139, 0XFFFFFF, 20);
			drawAvatar(g, 18, 37, 2);
			g.setClip(0, 0, screenWidth, screenHeight);
			g.drawImage(queenImage, 25, 17, 20);
			g.setClip(0, 105, screenWidth, 80);
			drawWrappedTextColored(g, resultText, 34, 185 - scoreProgress, 0, 1000, 7, 0X9D7B2E, 0XFFFFFF);
			scoreProgress++;

			if (scoreProgress > 240) {
				blinkPhase = (byte) ((blinkPhase + 1) % 2);
				g.setClip(199, 281, 15, 14);
				g.drawImage(heartImage, 139 - (15 * blinkPhase), 281, 20);

				if (keyCode == -7) {
					screenState = 1;
					subState = 0;
					menuCursor = 0;
					menuState = 0;
				}
			}
		}
	}

	
	/**
	 * Draws the score stage backdrop, avatar, score box and a bar showing scoreProgress as a
	 * percentage. It moves the five hearts: they sway ±2 px on alternate frames and rise 4 px,
	 * wrapping to y = 300 once above 30.
	 */
	public void drawScoreScreen(Graphics g, int mode) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0XEEA9A4);
		g.fillRect(0, 0, screenWidth, screenHeight);

		try {
			image320 = Image.createImage("/320.png");
		} catch (Exception ex) {
		}

		g.drawImage(image320, 0, 0, 20);
		drawAvatar(g, 110, 147, 0);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0XB50052);
		g.drawRect(87, 2, 38, 21);
		g.drawRect(87, 26, 38, 21);
		g.setColor(0XFFBDCE);
		g.fillRect(88, 3, 37, 20);
		g.fillRect(88, 27, 37, 20);
		setDefaultFont(g);
		drawShadowText(g, "得分", 91, 4, 0X870D39, 0XFFFFFF, 20);
		drawShadowText(g, "" + scoreProgress, 98, 29, 0X870D39, 0XFFFFFF, 20);
		drawProgressBar(g, 70, 50, 75, scoreProgress, mode);
		g.setClip(0, 0, screenWidth, screenHeight);

		switch (mode) {
		default:
			loopIndex = 0;
			while (loopIndex < heartPositions.length) {
				g.setClip(heartPositions[loopIndex][0], heartPositions[loopIndex][1], 15, 14);
				// The heart sheet's frame is chosen by mode (30 px per mode) and blinkPhase (15
				// px).
				g.drawImage(heartImage, heartPositions[loopIndex][0] - (mode * 30) - (15 * blinkPhase), heartPositions[loopIndex][1], 20);

				if (blinkPhase == 0) {
					heartPositions[loopIndex][0] -= 2;
				} else {
					heartPositions[loopIndex][0] += 2;
				}

				if (heartPositions[loopIndex][1] >= 30) {
					heartPositions[loopIndex][1] -= 4;
				} else {
					heartPositions[loopIndex][1] = screenHeight - 20;
				}

				loopIndex++;
			}

			blinkPhase = (byte) ((blinkPhase + 1) % 2);
		}
	}

	/**
	 * Handles keys first, then draws. Up and down cycle status → wardrobe → shoe rack. Left and
	 * right turn status pages or move the selection. 5 on an owned item opens a confirm prompt,
	 * and confirming swaps the worn item.
	 */
	public void drawHomeScreen(Graphics g) {
		switch (keyCode) {
		case -7:
			homeState = 0;
			blinkPhase = 0;
			selectedSlot = 0;
			roomState = 0;
			subState = 0;
			break;

		case -4:
			switch (homeState) {
			case 0:
				homeState = 1;
				break;

			case 2:
				// Right moves only if an owned top exists at the next position, so the cursor
				// cannot pass the last owned item.
				if (findIndexOfValue(topStock, selectedSlot + 1, -2) >= 0) {
					selectedSlot++;
				}

				break;

			case 3:
				if (findIndexOfValue(shoeStock, selectedSlot + 1, -2) >= 0) {
					selectedSlot++;
				}
			}

			break;

		case -3:
			switch (homeState) {
			case 1:
				homeState = 0;
				break;

			case 2:
			case 3:
				if (selectedSlot > 0) {
					selectedSlot--;
				}

				break;
			}

			break;

		case -2:
			switch (homeState) {
			case 0:
			case 1:
				homeState = 2;
				selectedSlot = 0;
				break;

			case 2:
				homeState = 3;
				selectedSlot = 0;
				break;

			case 3:
				homeState = 0;
			}

			break;

		case -1:
			switch (homeState) {
			case 0:
			case 1:
				homeState = 3;
				break;

			case 2:
				homeState = 0;
				selectedSlot = 0;
				break;

			case 3:
				homeState = 2;
				selectedSlot = 0;
			}

			break;

		case 53:
			switch (homeState) {
			case 2:
				if (findIndexOfValue(topStock, selectedSlot, -2) < 0) {
					break;
				}

				homeState = 4;
				confirmState = 0;
				break;

			case 3:
				if (findIndexOfValue(shoeStock, selectedSlot, -2) < 0) {
					break;
				}

				confirmState = 0;
				homeState = 5;
				break;

			case 4:
				if (confirmState == 0) {
					// The new top's index is read before selectedSlot is reset. The old top's
					// bonuses are removed using the old stats[3], then it is marked owned (-2) and
					// the new one worn (-1) before its bonuses are added.
					scratchInt = findIndexOfValue(topStock, selectedSlot, -2);
					selectedSlot = 0;
					applyStatChange(8 + stats[3], -1);
					topStock[stats[3]] = -2;
					stats[3] = scratchInt;
					topStock[stats[3]] = -1;
					applyStatChange(8 + stats[3], 1);
				}

				homeState = 2;
				break;

			case 5:
				if (confirmState == 0) {
					scratchInt = findIndexOfValue(shoeStock, selectedSlot, -2);
					selectedSlot = 0;

					// stats[4] is -1 when no shoes are worn, so there is nothing to remove or
					// restock in that case.
					if (stats[4] >= 0) {
						applyStatChange(15 + stats[4], -1);
						shoeStock[stats[4]] = -2;
					}

					stats[4] = scratchInt;
					shoeStock[stats[4]] = -1;
					applyStatChange(15 + stats[4], 1);
				}

				homeState = 3;
			}
		}

		setDefaultFont(g);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(titleImage, 0, 0, 20);
		g.drawImage(boardImage, -9, 18, 20);
		drawShadowText(g, statNames[0], 10, 21, 0XFFD669, 0X583018, 20);
		g.setClip(92, 18, 71, 27);
		g.drawImage(barImage, 56, 18, 20);
		g.setClip(0, 0, screenWidth, screenHeight);

		switch (homeState) {
		case 0:
		case 1:
			drawShadowText(g, "我的状态", 96, 23, 0X784010, 0XFFFFFF, 20);
			break;

		case 2:
		case 4:
			drawShadowText(g, "我的衣柜", 96, 23, 0X784010, 0XFFFFFF, 20);
			break;

		case 3:
		case 5:
			drawShadowText(g, "我的鞋架", 96, 23, 0X784010, 0XFFFFFF, 20);
		}

		drawFrame(g, 0, 60, 5, 15, 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0XCFB95C);
		g.fillArc(15, 176, 50, 20, 0, 360);
		drawAvatar(g, 11, 79, 0);

		int baseX = 90;
		int baseY = 70;
		switch (homeState) {
		// Page 0 labels slots 6-12. Slots 9-12 get numbers, and mood, stamina and grades (6-8) get
		// 0-100 bars, with heart icons in three colour frames.
		case 0: // 我的状态 第一页
			drawFrame(g, 80, 60, 10, 15, 2);
			g.setClip(0, 0, screenWidth, screenHeight);
			loopIndex = 6;

			while (loopIndex < 13) {
				if (loopIndex < 9) {
					drawShadowText(g, statNames[loopIndex], baseX, baseY + ((loopIndex - 6) * 17), 0XB82838, 0XFFFFFF, 20);
				} else {
					drawShadowText(g, statNames[loopIndex], baseX, baseY + ((loopIndex - 6) * 17), 0XB82838, 0XFFFFFF, 20);
					drawShadowText(g, "" + stats[loopIndex], baseX + 33, (baseY + ((loopIndex - 6) * 17)) + 1, 0XB82838, 0XFFFFFF, 20);
				}

				loopIndex++;
			}

			g.setClip(146, 178, 18, 23);
			g.drawImage(barImage, 128, 178, 20);

			int startX = 121;
			int startY = 69;
			blinkPhase = (byte) ((blinkPhase + 1) % 2);
			loopIndex = 0;

			while (loopIndex < 3) {
				drawProgressBar(g, startX + 16, startY + (17 * loopIndex) + 4, 32, stats[6 + loopIndex], 2 - loopIndex);
				g.setClip(startX + 2, startY + (17 * loopIndex), 15, 14);
				g.drawImage(heartImage, (startX + 2) - ((2 - loopIndex) * 30) - (15 * blinkPhase), startY + (17 * loopIndex), 20);
				loopIndex++;
			}

			break;

		case 1: // 我的状态 第二页
			drawFrame(g, 80, 60, 10, 15, 2);
			g.setClip(0, 0, screenWidth, screenHeight);
			loopIndex = 13;

			while (loopIndex < 19) {
				drawShadowText(g, statNames[loopIndex], baseX, baseY + ((loopIndex - 13) * 17), 0XB82838, 0XFFFFFF, 20);

				if (loopIndex == 15) {
					// Weight is stored at 200x, so 9200 displays as 46.
					drawShadowText(g, "" + (stats[loopIndex] / 200), baseX + 33, (baseY + ((loopIndex - 13) * 17)) + 1, 0XB82838, 0XFFFFFF, 20);
				} else {
					drawShadowText(g, "" + stats[loopIndex], baseX + 33, (baseY + ((loopIndex - 13) * 17)) + 1, 0XB82838, 0XFFFFFF, 20);
				}

				loopIndex++;
			}

			g.setClip(92, 178, 18, 23);
			g.drawImage(barImage, 92, 178, 20);
			break;

		case 2: // 我的衣柜
		case 4:

			drawFrame(g, 89, 60, 9, 5, 1);
			drawFrame(g, 89, 140, 9, 10, 1);
			g.setClip(0, 0, screenWidth, screenHeight);

			// Lists owned (-2) tops only. The worn top is -1 and does not appear. Entry i goes to
			// x = 99 + 21*(i%3) and y = 83 + 34*(i/3), so entry 4 is at (120, 117).
			if (findIndexOfValue(topStock, 0, -2) == -1) {
				drawWrappedTextColored(g, "衣柜里没有衣服", 102, 69, 0, 10, 3, 0X9D7B2E, 0XFFFFFF);
			} else {
				blinkPhase = (byte) ((blinkPhase + 1) % 2);
				loopIndex = 0;
				while (loopIndex < 9) {
					scratchInt = findIndexOfValue(topStock, loopIndex, -2);

					if (scratchInt < 0) {
						break;
					}

					int slotX = 99 + (21 * (loopIndex % 3));
					int slotY = 83 + (34 * (loopIndex / 3));
					drawClothIcon(g, scratchInt, slotX, slotY);

					if (loopIndex == selectedSlot) {
						g.setClip(slotX + 1, slotY - 13, 15, 14);
						g.drawImage(heartImage, (slotX + 1) - 60 - (15 * blinkPhase), slotY - 13, 20);
						g.setClip(0, 0, screenWidth, screenHeight);
						// The selected item's description comes from its item row, 8 + top index.
						drawWrappedTextColored(g, itemLabels[8 + scratchInt][1], 104, 145, 0, 10, 5, 0X9D7B2E, 0XFFFFFF);
					}

					loopIndex++;
				}
			}

			break;

		case 3: // 我的鞋架
		case 5:
			drawFrame(g, 89, 60, 9, 5, 1);
			drawFrame(g, 89, 140, 9, 10, 1);
			g.setClip(0, 0, screenWidth, screenHeight);

			if (findIndexOfValue(shoeStock, 0, -2) == -1) {
				drawWrappedTextColored(g, "鞋柜里没有鞋子", 102, 69, 0, 10, 3, 0X9D7B2E, 0XFFFFFF);
			} else {
				blinkPhase = (byte) ((blinkPhase + 1) % 2);
				loopIndex = 0;

				while (loopIndex < 9) {
					scratchInt = findIndexOfValue(shoeStock, loopIndex, -2);

					if (scratchInt < 0) {
						break;
					}

					int slotX = 99 + (21 * (loopIndex % 3));
					int slotY = 83 + (34 * (loopIndex / 3));
					drawShoeIcon(g, scratchInt, slotX, slotY);

					if (loopIndex == selectedSlot) {
						g.setClip(slotX + 2, slotY - 13, 15, 14);
						g.drawImage(heartImage, (slotX + 2) - 60 - (15 * blinkPhase), slotY - 13, 20);
						g.setClip(0, 0, screenWidth, screenHeight);
						drawWrappedTextColored(g, itemLabels[15 + scratchInt][1], 104, 145, 0, 10, 5, 0X9D7B2E, 0XFFFFFF);
					}

					loopIndex++;
				}
			}
		}

		g.setClip(120, 3, 17, 18);
		g.drawImage(barUpDownImage, 103, 3, 20);
		g.setClip(120, 39, 17, 18);
		g.drawImage(barUpDownImage, 120, 39, 20);

		if (homeState > 3) {
			drawChoiceButtons(g);
		}

		keyCode = 8888;
	}

	/**
	 * Draws a 7-px rounded bar. The fill width is (width - 4) * percent / 100, so width 32 at 50%
	 * fills 14 px. style 0, 1 and 2 pick blue, purple and orange.
	 */
	public void drawProgressBar(Graphics g, int x, int y, int width, int percent, int style) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0XFFFFFF);
		g.fillRoundRect(x, y, width, 7, 8, 8);
		int edgeColor = 0;
		int fillColor = 0;
		int lightColor = 0;

		switch (style) {
		case 0:
			edgeColor = 0X266CB4;
			fillColor = 0X5799DC;
			lightColor = 0X79CEEF;
			break;

		case 1:
			edgeColor = 0X5626B4;
			fillColor = 0X8457DC;
			lightColor = 0XB492F5;
			break;

		case 2:
			edgeColor = 0X992B00;
			fillColor = 0XD83C00;
			lightColor = 0XF6A86E;
		}

		g.setColor(edgeColor);
		g.drawRoundRect(x + 1, y + 1, width - 3, 4, 4, 4);
		g.setColor(fillColor);
		g.fillRect(x + 2, y + 3, ((width - 4) * percent) / 100, 2);
		g.setColor(lightColor);
		g.drawLine(x + 2, y + 2, ((x + 2) + (((width - 4) * percent) / 100)) - 1, y + 2);
	}
	
	/**
	 * menuState mirrors the main menu: 1 resumes, 2 loads, 3 and 4 show text pages, 5 returns to
	 * the main menu. The list is drawn over the city backdrop in mode 2.
	 */
	public void drawPauseMenu(Graphics g) {
		switch (menuState) {
		case 0:
			drawCityScene(g, 2);
			g.setClip(0, 0, screenWidth, screenHeight);
			setDefaultFont(g);
			loopIndex = 0;

			while (loopIndex < pauseMenuItems.length) {
				g.drawImage(boardImage, 45, 18 + (loopIndex * 29), 20);

				if (loopIndex == menuCursor) {
					drawShadowText(g, pauseMenuItems[loopIndex], 54, 22 + (loopIndex * 29), 0XFFFFFF, 0X78501F, 20);
				} else {
					drawShadowText(g, pauseMenuItems[loopIndex], 54, 22 + (loopIndex * 29), 0XFFD157, 0X78501F, 20);
				}

				loopIndex++;
			}

			switch (keyCode) {
			case -7: // 返回
				menuCursor = 0;
				menuState = 0;
				subState = 0;
				keyCode = 8888;
				break;
				
			case -6: // 确定
			case 53:
				menuState = (byte) (menuCursor + 1);
				keyCode = 8888;
				break;

			case -2: // 向下键
				if (menuCursor < pauseMenuItems.length - 1) {
					menuCursor++;
				} else {
					menuCursor = 0;
				}

				keyCode = 8888;
				break;

			case -1: // 向上键
				if (menuCursor > 0) {
					menuCursor--;
				} else {
					menuCursor = (byte) (pauseMenuItems.length - 1);
				}

				keyCode = 8888;
			}

			break;

		case 1:
			menuCursor = 0;
			menuState = 0;
			subState = 0;
			break;

		case 2:
			// A successful load has already moved the game to the home screen. Resetting menuState
			// keeps the next pause starting at its list.
			if (loadGame() != 0) {
				menuCursor = 0;
			}

			menuState = 0;
			break;

		case 3:
			if (drawTextPage(g, introText, 1) != 0) {
				menuState = 0;
			}

			break;

		case 4:
			if (drawTextPage(g, aboutText, 1) != 0) {
				menuState = 0;
			}

			break;

		case 5:
			screenState = 1;
			subState = 0;
			menuCursor = 0;
			menuState = 0;
		}

		keyCode = 8888;
	}


	/**
	 * sceneMode 0 is the interactive city and handles keys, 1 adds the date and a location board
	 * for the menu and simulation, and 2 is a plain backdrop behind shops and the pause menu. All
	 * modes draw the sky, clouds, map, car, grass, frame and avatar.
	 */
	public void drawCityScene(Graphics g, int sceneMode) {
		g.setClip(0, 0, screenWidth, screenHeight);

		// Keys are ignored while a location swipe is in progress.
		if ((swipeDirection == 0) && (sceneMode == 0)) {
			switch (keyCode) {
			case -7: // 系统菜单
				confirmState = 0;
				subState = 6;
				break;

			case -6: // 人物状态
				homeState = 0;
				subState = 7;
				break;

			// Right moves to the next location, up to 5, by starting a negative swipe. stats[0]
			// changes when the swipe finishes.
			case -4: // 向右键
				if (stats[0] < 5) {
					swipeDirection = -1;
				}

				break;

			case -3: // 向左键
				if (stats[0] > 1) {
					swipeDirection = 1;
				}

				break;

			// 5 opens the location menu at option 0 and restarts the entry reveal animation.
			case 53:
				subState = 5;
				stats[1] = 0;
				listAnimStep = 0;
				selectMode = 0;
			}
		}

		if (sceneMode == 0) {
			keyCode = 8888;
		}

		g.setColor(206, 233, 247);
		g.fillRect(0, loopIndex, screenWidth, screenHeight);
		loopIndex = 0;

		// Fifteen 4-px bands from (70,161,207) at the top to (196,231,249) at band 14.
		while (loopIndex < 15) {
			g.setColor(70 + (9 * loopIndex), 161 + (5 * loopIndex), 207 + (3 * loopIndex));
			g.fillRect(0, loopIndex * 4, screenWidth, 4);
			loopIndex++;
		}

		g.drawImage(cloudImage, upperCloudX / 10, 10, 20);
		g.drawImage(cloudImage, lowerCloudX / 10, 50, 20);
		// The 62-px shift remains for the rest of this paint call, so anything the caller draws
		// afterwards is also lowered by 62 px.
		g.translate(0, 62);
		g.drawImage(mapImage, 0, 14, 20);
		upperCloudX++;
		lowerCloudX += 2;

		if (upperCloudX > (screenWidth * 10)) {
			upperCloudX = (short) (-cloudImage.getWidth() * 10);
		}

		if (lowerCloudX > (screenWidth * 10)) {
			lowerCloudX = (short) (-cloudImage.getWidth() * 10);
		}

		// The car moves 2, 4 or 6 px per frame by carPhase. When it leaves the left edge it
		// re-enters at the right and advances to the next 25-px sprite frame.
		if (carX > -25) {
			carX -= (carPhase + 1) * 2;
		} else {
			carX = (short) screenWidth;
			carPhase = (byte) ((carPhase + 1) % 3);
		}

		g.setClip(carX, 151, 25, 100);
		g.drawImage(carImage, carX - (carPhase * 25), 151, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(155, 230, 30);
		g.fillRect(0, 164, screenWidth, screenHeight - 174);

		if ((sceneMode == 0) || (sceneMode == 1)) {
			drawFrame(g, 0, 163, 15, 6, 2);
		}

		if ((sceneMode == 2)) {
			drawFrame(g, 0, 163, 15, 6, 1);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		setDefaultFont(g);

		if (sceneMode == 0) {
			drawShadowText(g, "今天去哪呢？", 66, 178, 0XB82838, 0XFFFFFF, 20);
		}

		if ((sceneMode == 0) || (sceneMode == 1)) {
			// The date is a fixed start day plus stats[5] whole days.
			calendar.set(Calendar.YEAR, 2006);
			calendar.set(Calendar.MONTH, 0);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			long time = calendar.getTime().getTime();
			long offsetMillis = stats[5] * 86400000L;
			currentDate = new Date(time + offsetMillis);
			calendar.setTime(currentDate);
			StringBuffer buffer = new StringBuffer();
			buffer.append(calendar.get(Calendar.MONTH) + 1);
			buffer.append("月");
			buffer.append(calendar.get(Calendar.DAY_OF_MONTH));
			buffer.append("日");
			buffer.append("星期");
			// Calendar numbers Sunday 1 to Saturday 7. (d + 5) % 7 + 1 turns Monday into 1 and
			// Sunday into 7.
			buffer.append((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
			drawShadowText(g, buffer.toString(), 60, 194, 0XB82838, 0XFFFFFF, 20);
		}

		drawAvatar(g, 4, 184, 1);

		if (sceneMode == 0) {
			// Arrows appear only where a neighbouring location exists. The arrow for the active
			// swipe direction uses the frame 23 px up.
			if ((stats[0] - 1) > 0) {
				g.setClip(34, 6, 18, 27);
				g.drawImage(barImage, 34, 6 - ((swipeDirection > 0) ? 23 : 0), 20);
			}

			g.setClip(52, 6, 71, 27);
			g.drawImage(barImage, 16, 6, 20);

			if ((stats[0] - 1) < 4) {
				g.setClip(124, 6, 18, 27);
				g.drawImage(barImage, 106, 6 - ((swipeDirection < 0) ? 23 : 0), 20);
			}

			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0XFFFFFF);
			// The ripple is drawn at x 36 for a left swipe or x 136 otherwise.
			offset = (swipeDirection > 0) ? 0 : 100;
			scratchInt = 0X7B3201;
		} else {
			if (sceneMode == 1) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.drawImage(boardImage, 45, 8, 20);
				scratchInt = 0XFFD157;
			}
		}

		// Rings grow with the swipe step. At step 4 scratchInt becomes -1, which hides the
		// location name for that frame. At step 3 the colour set earlier is kept.
		switch (swipeDirection) {
		case -4:
		case 4:
			scratchInt = -1;
			g.setColor(0XB5DCEF);
			g.drawArc(((36 + offset) - 4), 7, 16, 16, 0, 360);
			g.setColor(0X93CAE5);
			g.drawArc(((36 + offset) - 6), 5, 20, 20, 0, 360);
			break;

		case -3:
		case 3:
			g.drawArc(((36 + offset) - 2), 9, 12, 12, 0, 360);
			g.setColor(0XB5DCEF);
			g.drawArc(((36 + offset) - 4), 7, 16, 16, 0, 360);
			break;

		case -2:
		case 2:
			scratchInt = 0XF08830;
			g.drawArc((36 + offset), 11, 8, 8, 0, 360);
			g.drawArc(((36 + offset) - 2), 9, 12, 12, 0, 360);
			break;

		case -1:
		case 1:
			scratchInt = 0XFFFFFF;
			g.drawArc((36 + offset), 11, 8, 8, 0, 360);
		}

		if (scratchInt != -1 && sceneMode != 2) {
			if (scratchInt == 0XFFD157) {
				drawShadowText(g, locationNames[stats[0] - 1], 56, 11, scratchInt, 0X78501F, 20);
			} else {
				drawShadowText(g, locationNames[stats[0] - 1], 56, 11, scratchInt, 0XFFFFFF, 20);
			}
		}

		// Each swipe frame shifts the clouds by 3 px. After four frames the count passes ±4, the
		// swipe ends and the location index changes.
		if (swipeDirection != 0) {
			if (swipeDirection > 0) {
				upperCloudX += 30;
				lowerCloudX += 30;
				swipeDirection++;

				if (swipeDirection > 4) {
					swipeDirection = 0;
					stats[0]--;
				}
			} else {
				upperCloudX -= 30;
				lowerCloudX -= 30;
				swipeDirection--;

				if (swipeDirection < -4) {
					swipeDirection = 0;
					stats[0]++;
				}
			}
		}
	}

	/**
	 * While listAnimStep is at least 0 it only draws the header and the entries revealed so far,
	 * and returns before reading keys. After that it moves stats[1] with up and down, draws the
	 * option list, the description panel and, for every option except leave, the days cost from
	 * the matching schedule row.
	 */
	public void drawChoiceMenu(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);

		if (listAnimStep >= 0) {
			g.drawImage(boardImage, 0, 30, 20);
			drawShadowText(g, menuTexts[stats[0] - 1][0], 11, 33, 0XFFFFFF, 0X78501F, 20);
			loopIndex = 1;

			while (loopIndex < listAnimStep) {
				g.drawImage(boardImage, -8, 30 + (loopIndex * 22), 20);
				drawShadowText(g, menuTexts[stats[0] - 1][loopIndex], 3, 30 + (loopIndex * 22) + 3, 0XFFD157, 0X78501F, 20);
				loopIndex++;
			}

			listAnimStep++;

			if (listAnimStep >= menuTexts[stats[0] - 1].length) {
				listAnimStep = -1;
			}

			return;
		}

		if (selectMode == 0) {
			switch (keyCode) {
			case -7: // 返回
				subState = 0;
				keyCode = 8888;
				break;

			case -2: // 向下键
				if (stats[1] < (menuTexts[stats[0] - 1].length - 1)) {
					stats[1]++;
				}

				keyCode = 8888;
				notEnoughMoney = 0;
				break;

			case -1: // 向上键
				if (stats[1] > 0) {
					stats[1]--;
				}

				keyCode = 8888;
				notEnoughMoney = 0;
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0XDCF6FF);
		g.fillRect(82, 32, 107, 117);
		g.setColor(0X5070);
		g.drawRoundRect(80, 30, 110, 120, 20, 20);
		g.setColor(0X6FAFF1);
		g.drawRoundRect(81, 31, 108, 118, 20, 20);
		loopIndex = 0;

		while (loopIndex < menuTexts[stats[0] - 1].length) {
			if (stats[1] == loopIndex) {
				g.drawImage(boardImage, 0, 30 + (loopIndex * 22), 20);
				drawShadowText(g, menuTexts[stats[0] - 1][loopIndex], 11, 30 + (loopIndex * 22) + 3, 0XFFFFFF, 0X78501F, 20);
			} else {
				g.drawImage(boardImage, -8, 30 + (loopIndex * 22), 20);
				drawShadowText(g, menuTexts[stats[0] - 1][loopIndex], 3, 30 + (loopIndex * 22) + 3, 0XFFD157, 0X78501F, 20);
			}

			loopIndex++;
		}

		setDefaultFont(g);
		drawWrappedTextColored(g, pageTexts[stats[0] - 1][stats[1]], 87, 55, 0, 10, 6, 0X5070, 0XFFFFFF);
		scratchInt = scheduleTable[findScheduleRow()][5];

		if (stats[1] < (menuTexts[stats[0] - 1].length - 1)) {
			drawShadowText(g, "消耗" + scratchInt + "天", 93, 37, 0XFFD157, 0X78501F, 20);
		}
	}

	/**
	 * Linear search for the row whose column 0 is stats[0] - 1 and column 1 is stats[1]. Location
	 * 4, option 2 gives row 13. It returns 0 when nothing matches, which is also a real row, and
	 * it overwrites loopIndex.
	 */
	public int findScheduleRow() {
		loopIndex = 0;

		while (loopIndex < scheduleTable.length) {
			if (scheduleTable[loopIndex][0] == (stats[0] - 1)) {
				if (scheduleTable[loopIndex][1] == stats[1]) {
					return loopIndex;
				}
			}

			loopIndex++;
		}

		return 0;
	}

	/**
	 * Right selects the right button and left the left one. Both buttons come from one image: the
	 * second draw clips to x 88-109 while placing the image at 67, which shows its columns 21-41.
	 */
	public void drawChoiceButtons(Graphics g) {
		switch (keyCode) {
		case -4: // 向右键
			confirmState = 1;
			keyCode = 8888;
			break;

		case -3: // 向左键
			confirmState = 0;
			keyCode = 8888;
			break;
		}

		g.setClip(67, 145, 21, 22);
		currentChoiceImage = (confirmState == 0) ? choicePressImage : choiceImage;
		g.drawImage(currentChoiceImage, 67, 145, 20);
		g.setClip(88, 145, 21, 22);
		currentChoiceImage = (confirmState == 0) ? choiceImage : choicePressImage;
		g.drawImage(currentChoiceImage, 67, 145, 20);
	}

	/**
	 * Enters the simulation with fresh counters. Shops must already have written their price into
	 * the schedule row, because the snapshot is taken on the next frame.
	 */
	public void startDay() {
		subState = 8;
		spriteFrame = 0;
		actionCount = 0;
		lastScheduledSlot = -1;
	}

	/**
	 * Plays one activity over 36 frames. Frame 0 copies the schedule row and frame 1 tries events.
	 * From frame 4 on, each nonzero column 6-18 gets four frames: the change is computed at phase
	 * 0, shown at phases 1-2 and applied at phase 3. Frame 36 applies the end-of-day totals.
	 */
	public void drawDaySimulation(Graphics g) {
		scratchWidth = findScheduleRow();

		if (actionCount == 0) {
			for (int col = 0; col<currentRow.length;col++){
				currentRow[col]= scheduleTable[scratchWidth][col];
			}
		}
		// 每天必定发生的事件 (chance > 1000)
		if (actionCount == 1) {
			// First pass: among events for any scene (-1) or this row, those with chance over 1000
			// are tried in order, and the first whose tryTrigger returns at least 0 is resolved
			// and drawn. Events with lower chances are only counted here.
			counter = 0;
			loopIndex = 0;

			while (loopIndex < eventList.length) {
				if((eventList[loopIndex].sceneId == -1 ) || ((eventList[loopIndex].sceneId == scratchWidth ))){
					if(eventList[loopIndex].chance>1000){
						scratchInt= eventList[loopIndex].tryTrigger(this);
						if (scratchInt >= 0) {
							scratchInt = GameEvent.resolve(scratchInt, this);
							eventList[scratchInt].draw(this, g);
							currentEventIndex = (byte)scratchInt;
							actionCount++;
							break;
						}
						
						
					}else{
						counter++;
					}
				}	
				loopIndex++;
			}
		}
		
		// 带概率的事件 (chance <= 1000): 随机挑一个再按概率判定
		if (actionCount == 1 && counter > 0) {
			// Second pass: one counted candidate is picked uniformly by tempValue % counter, then
			// the walk counts down to it. Three candidates and a draw of 17 pick the third. That
			// event is shown only if its per-mille roll passes and tryTrigger returns at least 0.
			tempValue = Math.abs(random.nextInt());
			System.out.println("p1:"+counter+" "+"t1:"+tempValue);
			counter = tempValue%counter;
			System.out.println("p:"+counter);
			for (int index = 0; index < eventList.length; index++) {
				if((eventList[index].sceneId == -1 ) || ((eventList[index].sceneId == scratchWidth ))){
					if (eventList[index].chance <= 1000) {
						if (counter == 0) {
							if (rollChance(eventList[index].chance)) {
								scratchInt = eventList[index].tryTrigger(this);
		
								if (scratchInt >= 0) {
									scratchInt = GameEvent.resolve(scratchInt, this);
									eventList[scratchInt].draw(this, g);
									currentEventIndex = (byte)scratchInt;
									actionCount++;
									break;
								}
							}
						}
						
						counter--;
						
						if (counter < 0) {
							break;
						}
					}
				}
			}
		}

		drawCityScene(g, 1);
		spriteFrame = (short) (actionCount % 12);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(roundImage, screenWidth / 2, 89, Graphics.HCENTER | Graphics.VCENTER);
		g.setClip(dialCoords[spriteFrame][0], dialCoords[spriteFrame][1], 15, 14);
		g.drawImage(heartImage, dialCoords[spriteFrame][0], dialCoords[spriteFrame][1], 20);

		// Sprites wider than 90 px have four frames, and the rest have two. Each frame shows for
		// two ticks. A 120-px sprite has 30-px frames, and actionCount 5 shows frame 2, shifted 60
		// px left.
		scratchInt = currentRow[2];
		if(scratchInt >= 0){
			scratchWidth = (eventImages[scratchInt].getWidth()>90)?(eventImages[scratchInt].getWidth() / 4):(eventImages[scratchInt].getWidth() / 2);
			tempValue = eventImages[scratchInt].getHeight();
			g.setClip(screenWidth/2-scratchWidth/2, 89-tempValue/2, scratchWidth, tempValue);
			g.drawImage(eventImages[scratchInt], screenWidth/2-scratchWidth/2-(eventImages[scratchInt].getWidth()>90?(actionCount % 8)/2:(actionCount % 4)/2) * scratchWidth, 89-tempValue/2, 20 );
		}
		
		// Sprite index -1 draws the figure itself in the dial.
		if(scratchInt==-1){
			drawAvatar(g, screenWidth / 2 - 29, 79, 1);
		}
		
		// Finds the (actionCount >> 2)-th nonzero column among 6-18. At actionCount 8 that is the
		// second nonzero column. Below 4 the limit is 0, so counter stays -1 and nothing is shown.
		if (actionCount > 0) {
			innerIndex = 0;
			counter = -1;

			loopIndex = 6;

			
			while (loopIndex < 19) {
				if (innerIndex >= (actionCount>>2)){
					break;
				}else if (currentRow[loopIndex] != 0) {					
					innerIndex++;
					counter = loopIndex;
				}
				
				loopIndex++;
			}

			// After the last nonzero column finishes, counter keeps returning that column.
			// lastScheduledSlot was set at its phase 3, so it is not applied again.
			if (counter >= 0 && lastScheduledSlot != counter) {
				if ((actionCount % 4) == 3) {
					lastScheduledSlot = (byte) counter;
				}

				// Phase 0 computes the change. Work rows add a stat bonus to money, such as
				// tutoring's 25 plus intelligence/7 (intelligence 70 gives 35), and practice rows
				// add charm and related stats to their skill.
				if ((actionCount % 4) == 0) {
					scratchInt = findScheduleRow();
					loopIndex = currentRow[counter];
					

					if ((scratchInt == 0) && (counter == 9)) {
						loopIndex += stats[13] / 4;
					}

					if ((scratchInt == 1) && (counter == 9)) {
						loopIndex += stats[11] / 7;
					}
					
					if ((scratchInt == 2) && (counter == 9)) {
						loopIndex += stats[12] / 60 + stats[16] / 20
								+ stats[17] / 20 + stats[18] / 20;
					}

					if ((scratchInt == 12) && (counter == 16)){
						loopIndex += stats[10] / 80 + stats[14] / 12;
					}

					if ((scratchInt == 13) && (counter == 17)){
						loopIndex += stats[10] / 80 + stats[11] / 11;
					}

					if ((scratchInt == 14) && (counter == 18)){
						loopIndex += stats[10] / 80 + stats[13] / 12;
					}

					// Mood scales positive changes to stats other than mood, stamina, grades and
					// weight: offset = delta*(mood - 60)/50. Delta 35 at mood 90 gives offset 21,
					// which adds a random 0-21. At mood 40 it gives -14, which subtracts 0-14 but
					// never below 1.
					if (!(counter == 6 || counter == 15|| counter == 8|| counter == 7)){
						offset = loopIndex * (stats[6] - 60) / 5/10;
						if(loopIndex>0){
							if(offset>0) {
								loopIndex += Math.abs(random.nextInt()) % (offset+1);
							}
							if(offset<0) {
								loopIndex -= Math.abs(random.nextInt()) % (-offset+1);
								if(loopIndex<=0){
									loopIndex= 1;
								}
							}
						}
					}
					
					// A stamina change loses 1 per 200 of weight above 11000 or below 8000. Weight
					// 12000 gives -5.
					if(counter==7){
						if(stats[15]-11000>0){
							loopIndex -= (stats[15]-11000)/200;
						}
						if(stats[15]<8000){
							loopIndex -= (8000-stats[15])/200;
						}
					}

					// The change is clamped so the stat never goes below 0. Mood, stamina and
					// grades are also kept at or below 100.
					if ((stats[counter] + loopIndex) < 0)
						loopIndex = -stats[counter];

					switch (counter) {
					case 6:
					case 7:
					case 8:
						if ((stats[counter] + loopIndex) > 100){
							loopIndex = 100 - stats[counter];
						}
					}

					System.out.println("i:"+loopIndex);
					lastRewardValue = loopIndex;
				} else {
					loopIndex = lastRewardValue;
				}

				g.setClip(0, 0, screenWidth, screenHeight);
				
				// Phases 0-2 only colour the label. Phase 3 adds the change to the stat, which
				// happens once per column.
				switch ((actionCount % 4)) {
				case 0:
					if (loopIndex > 0)
						g.setColor(38, 108, 180);
					break;

				case 1:
					if (loopIndex > 0)
						g.setColor(38, 108, 180);
					else
						g.setColor(0XBA2C51);

					break;

				case 2:
					if (loopIndex > 0)
						g.setColor(87, 153, 220);
					else
						g.setColor(0XBA2C51);

					break;

				case 3:
					if (loopIndex > 0) {
						g.setColor(120, 183, 237);
					}

					else {
						g.setColor(0XF38CA7);
					}

					stats[counter] += loopIndex;
				}

				String label = "";

				if (loopIndex > 0) {
					label = statNames[counter] + " +" + loopIndex;
				} else {
					label = statNames[counter] + " " + loopIndex;
				}

				if (loopIndex == 0) {
					label = "";
				}

				// Weight labels use display units. A change of 300 shows "+1", and 30 shows "+0."
				// followed by 30/2, which is "+0.15".
				if (counter == 15) {
					if (loopIndex > 0) {
						if ((loopIndex / 200) == 0)
							label = statNames[counter] + " +0." + loopIndex/2;
						else
							label = statNames[counter] + " +" + loopIndex / 200;
					} else {
						if ((loopIndex / 200) == 0)
							label = statNames[counter] + " -0." + Math.abs(loopIndex/2);
						else
							label = statNames[counter] + " " + loopIndex/200;
					}
				}

				setDefaultFont(g);				
				// The label rises 5 px per phase.
				g.drawString(label, 65, 67 - (actionCount % 4) * 5, 20);
			}
		}
		
		if(actionCount<36 && !eventActive){
			actionCount++;
		}
		
		// End of day: the hair row commits the bought style, the save row writes the save, columns
		// 19-24 of the copy are added, the days are counted and the player returns home. Either
		// the contest starts or a dialog shows the days remaining.
		if (actionCount >= 36) {
			switch (findScheduleRow()) {
			case 4:
				stats[2] = selectedHairIndex;
				break;
			case 18:
				saveGame();
				break;
			}
			
			loopIndex = 19;
			
			while (loopIndex < stats.length) {
				if (currentRow[loopIndex] != 0) {
					stats[loopIndex] += currentRow[loopIndex];

				}

				loopIndex++;
			}
			
			stats[5] += currentRow[5];
			stats[0] = 5;
			subState = 7;
			
			if (daysTotal - stats[5] <= 0) {
				stageIndex = 0;
				scoreProgress = 0;
				subState = 10;
			} else{
				
				showDialog("新的一天！\n距离培训毕业还有"+(daysTotal - stats[5])+"天", -1);
			}
			keyCode = 8888;
		}
	}

	/**
	 * Draws a 16x16 icon. Tops 0-3 come from cloth00 (43 px per frame) and tops from 4 on come
	 * from cloth01 (56 px per frame), then the clothesImage overlay is drawn on top.
	 */
	public void drawClothIcon(Graphics g, int part, int x, int y) {
		g.setClip(x, y, 16, 16);

		if (part <= 3) {
			g.drawImage(cloth00Image, x - 13 - (43 * part), y - 4, 20);
		} else {
			g.drawImage(cloth01Image, x - 19 - (56 * (part - 4)), y - 3, 20);
		}

		g.drawImage(clothesImage, x, y, 20);
	}

	/**
	 * Shoes 0-2 come from the top strip of shoes00. Shoes from 3 on come from shoes01, shifted 20
	 * px up.
	 */
	public void drawShoeIcon(Graphics g, int part, int x, int y) {
		g.setClip(x, y, 19, 11);

		if (part < 3) {
			g.drawImage(shoes00Image, x - 19 * part, y, 20);
		} else {
			g.drawImage(shoes01Image, x - 19 * (part - 3), y - 20, 20);
		}
	}

	/**
	 * Returns the index of the zero-based occurrence-th element equal to value, or -1 if there are
	 * fewer. For {-1,-2,1,-2}, occurrence 1 of -2 gives 3. It overwrites counter and innerIndex.
	 */
	public byte findIndexOfValue(byte[] arr, int occurrence, int value) {
		innerIndex = -1;
		counter = 0;

		while (counter < arr.length) {
			if (arr[counter] == value) {
				innerIndex++;

				if (occurrence == innerIndex) {
					return (byte) counter;
				}
			}

			counter++;
		}

		return -1;
	}


	/**
	 * Lists up to four tops on sale (stock 1). 5 opens confirmation, and confirming with enough
	 * money marks the top owned, writes its negative price into the schedule money column and
	 * starts the day. The money is then deducted during the simulation.
	 */
	public void drawClothesShop(Graphics g) {
		switch (keyCode) {
		case -7: // 返回
			if (selectMode == 2) {
				selectMode = 1;
			} else {
				selectMode = 0;
				subState = 5;
				cursorIndex = 0;
			}

			break;

		case -2: // 向下键
			selectMode = 1;

			if (findIndexOfValue(topStock, cursorIndex + 1, 1) >= 0) {
				cursorIndex++;
			}

			break;

		case -1: // 向上键
			selectMode = 1;

			if ((cursorIndex - 1) >= 0) {
				cursorIndex--;
			}

			break;

		case 53:
			if (selectMode != 2) {
				if (findIndexOfValue(topStock, 0, 1) < 0) {
					break;
				}

				confirmState = 0;
				selectMode = 2;
			} else if (confirmState == 0) {
				scratchInt = findIndexOfValue(topStock, cursorIndex, 1);

				// A price above current money shows the not-enough-money text instead of buying.
				if (itemTable[scratchInt + 8][0] > stats[9]) {
					selectMode = 4;
				} else {
					topStock[scratchInt] = -2;
					// A negative money change is never adjusted by mood, because that adjustment
					// only runs for positive changes.
					scheduleTable[findScheduleRow()][9] = (short) -itemTable[scratchInt + 8][0];
					cursorIndex = 0;
					startDay();
				}

				break;
			} else {
				selectMode = 1;
			}
		}

		drawCityScene(g, 2);
		drawFrame(g, 7, 14, 14, 13, 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(boardImage, 45, 8, 20);
		drawShadowText(g, locationNames[stats[0] - 1], 56, 11, 0XFFD157, 0X78501F, 20);
		loopIndex = 0;

		while (loopIndex < 4) {
			scratchInt = findIndexOfValue(topStock, loopIndex, 1);

			if (scratchInt >= 0) {
				drawClothIcon(g, scratchInt, 28, 35 + (loopIndex * 25) + 3);
				g.setClip(0, 0, screenWidth, screenHeight);

				if (loopIndex == cursorIndex) {
					drawShadowText(g, itemTable[scratchInt + 8][0] + "元", 49, 35 + (loopIndex * 25) + 3, 0XED7B2E, 0XFFFFFF, 20);
					if (selectMode == 4) {
						drawWrappedText(g, noMoneyText, 63, 166, 0, 2, 6);
					} else {
						drawWrappedText(g, itemLabels[scratchInt + 8][1] + priceSuffix, 63, 166, 0, 2, 7);
					}
				} else {
					drawShadowText(g, itemTable[scratchInt + 8][0] + "元", 49, 35 + (loopIndex * 25) + 3, 0X9D7B2E, 0XFFFFFF, 20);
				}
			}

			loopIndex++;
		}

		drawShadowText(g, "金钱  " + stats[9], 25, 133, 0X9D7B2E, 0XFFFFFF, 20);

		if (findIndexOfValue(topStock, 0, 1) < 0) {
			drawWrappedTextColored(g, soldOutText, 25, 40, 0, 5, 6, 0XED7B2E, 0XFFFFFF);
		}

		g.setClip(130, 102, 44, 60);
		g.drawImage(npcImage, 86, 102, 20);

		if (selectMode == 2) {
			drawChoiceButtons(g);
		}

		keyCode = 8888;
	}

	/**
	 * Same flow as the clothes shop, with shoe stock and item rows 15 + index.
	 */
	public void drawShoeShop(Graphics g) {
		switch (keyCode) {
		case -7: // 返回
			if (selectMode == 2) {
				selectMode = 1;
			} else {
				selectMode = 0;
				subState = 5;
				cursorIndex = 0;
			}

			break;

		case -2: // 向下键
			selectMode = 1;

			if (findIndexOfValue(shoeStock, cursorIndex + 1, 1) >= 0) {
				cursorIndex++;
			}

			break;

		case -1: // 向上键
			selectMode = 1;

			if ((cursorIndex - 1) >= 0) {
				cursorIndex--;
			}

			break;

		case 53:
			if (selectMode != 2) {
				if (findIndexOfValue(shoeStock, 0, 1) < 0) {
					break;
				}

				confirmState = 0;
				selectMode = 2;
			} else if (confirmState == 0) {
				scratchInt = findIndexOfValue(shoeStock, cursorIndex, 1);

				if (itemTable[scratchInt + 15][0] > stats[9]) {
					selectMode = 4;
				} else {
					shoeStock[scratchInt] = -2;
					scheduleTable[findScheduleRow()][9] = (short) -itemTable[scratchInt + 15][0];
					cursorIndex = 0;
					startDay();
				}

				break;
			} else {
				selectMode = 1;
			}
		}

		drawCityScene(g, 2);
		drawFrame(g, 7, 14, 14, 13, 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(boardImage, 45, 8, 20);
		drawShadowText(g, locationNames[stats[0] - 1], 56, 11, 0XFFD157, 0X78501F, 20);
		loopIndex = 0;

		while (loopIndex < 4) {
			scratchInt = findIndexOfValue(shoeStock, loopIndex, 1);

			if (scratchInt >= 0) {
				drawShoeIcon(g, scratchInt, 26, 38 + (loopIndex * 25) + 3);
				g.setClip(0, 0, screenWidth, screenHeight);

				if (loopIndex == cursorIndex) {
					drawShadowText(g, itemTable[scratchInt + 15][0] + "元", 49, 35 + (loopIndex * 25) + 3, 0XED7B2E, 0XFFFFFF, 20);
					if (selectMode == 4) {
						drawWrappedText(g, noMoneyText, 63, 166, 0, 2, 6);
					} else {
						drawWrappedText(g, itemLabels[scratchInt + 15][1] + priceSuffix, 63, 166, 0, 2, 7);
					}
				} else {
					drawShadowText(g, itemTable[scratchInt + 15][0] + "元", 49, 35 + (loopIndex * 25) + 3, 0X9D7B2E, 0XFFFFFF, 20);
				}
			}

			loopIndex++;
		}

		drawShadowText(g, "金钱  " + stats[9], 25, 133, 0X9D7B2E, 0XFFFFFF, 20);

		if (findIndexOfValue(shoeStock, 0, 1) < 0) {
			drawWrappedTextColored(g, soldOutText, 25, 40, 0, 5, 6, 0XED7B2E, 0XFFFFFF);
		}

		g.setClip(130, 102, 44, 60);
		g.drawImage(npcImage, 86, 102, 20);

		if (selectMode == 2) {
			drawChoiceButtons(g);
		}

		keyCode = 8888;
	}

	/**
	 * Hair shop with a four-row window over the list: cursorIndex is the visible row and
	 * scrollOffset the hidden rows above. Buying removes the old style's bonuses, puts it back on
	 * sale, adds the new bonuses and sets stats[2] to 8 until the day ends.
	 */
	public void drawHairShop(Graphics g) {
		switch (keyCode) {
		case -7: // 返回
			if (selectMode == 2) {
				selectMode = 1;
			} else {
				selectMode = 0;
				subState = 5;
				cursorIndex = 0;
				scrollOffset = 0;
			}

			break;

		case -2: // 向下键
			selectMode = 1;

			// Moving past visible row 3 scrolls instead. With six styles, cursor 3 and offset 0,
			// down gives cursor 3 and offset 1.
			if (findIndexOfValue(hairStock, cursorIndex + scrollOffset + 1, 1) >= 0) {
				cursorIndex++;
			}

			if (cursorIndex > 3) {
				scrollOffset++;
				cursorIndex = 3;
			}

			break;

		case -1: // 向上键
			selectMode = 1;

			if ((cursorIndex - 1 + scrollOffset) >= 0) {
				cursorIndex--;
			}

			if (cursorIndex < 0) {
				scrollOffset--;
				cursorIndex = 0;
			}

			break;

		case 53:
			if (selectMode != 2) {
				if (findIndexOfValue(hairStock, 0, 1) < 0) {
					break;
				}

				confirmState = 0;
				selectMode = 2;
			} else if (confirmState == 0) {
				scratchInt = findIndexOfValue(hairStock, cursorIndex, 1);

				if (itemTable[scratchInt][0] > stats[9]) {
					selectMode = 4;
				} else {
					selectedHairIndex = (byte) scratchInt;
					scheduleTable[findScheduleRow()][9] = (short) -itemTable[scratchInt][0];
					cursorIndex = 0;
					scrollOffset = 0;
					applyStatChange(stats[2], -1);
					hairStock[stats[2]] = 1;
					applyStatChange(selectedHairIndex, 1);
					hairStock[selectedHairIndex] = -1;
					stats[2] = 8;
					startDay();
				}

				break;
			} else {
				selectMode = 1;
			}
		}

		drawCityScene(g, 2);
		drawFrame(g, 7, 14, 14, 13, 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(boardImage, 45, 8, 20);
		drawShadowText(g, locationNames[stats[0] - 1], 56, 11, 0XFFD157, 0X78501F, 20);
		loopIndex = 0;

		while (loopIndex < 4) {
			scratchInt = findIndexOfValue(hairStock, loopIndex + scrollOffset, 1);

			if (scratchInt >= 0) {
				g.setClip(0, 0, screenWidth, screenHeight);

				if (loopIndex == cursorIndex) {
					drawShadowText(g, itemLabels[scratchInt][0] + " " + itemTable[scratchInt][0] + "元", 20, 35 + (loopIndex * 25) + 3, 0XED7B2E, 0XFFFFFF, 20);
					if (selectMode == 4) {
						drawWrappedText(g, noMoneyText, 66, 168, 0, 2, 6);
					} else if (scratchInt != 1) {
						drawWrappedText(g, itemLabels[scratchInt][1] + priceSuffix, 63, 166, 0, 2, 7);
					} else {
						drawWrappedText(g, "要恢复原来的发型吗?", 63, 166, 0, 2, 8);
					}
				} else {
					drawShadowText(g, itemLabels[scratchInt][0] + " " + itemTable[scratchInt][0] + "元", 20, 35 + (loopIndex * 25) + 3, 0X9D7B2E, 0XFFFFFF, 20);
				}
			}

			loopIndex++;
		}

		drawShadowText(g, "金钱  " + stats[9], 25, 133, 0X9D7B2E, 0XFFFFFF, 20);

		if (findIndexOfValue(hairStock, 0, 1) < 0) {
			drawWrappedTextColored(g, soldOutText, 25, 40, 0, 5, 6, 0XED7B2E, 0XFFFFFF);
		}

		g.setClip(130, 102, 44, 60);
		g.drawImage(npcImage, 86, 102, 20);

		if (selectMode == 2) {
			drawChoiceButtons(g);
		}

		keyCode = 8888;
	}

	/**
	 * Three fixed ad rows (21-23). Confirming writes the price into the money column and the ad's
	 * fame into column 12 of the schedule row, then starts the day.
	 */
	public void drawWebShop(Graphics g) {
		switch (keyCode) {
		case -7: // 返回
			if (selectMode == 2) {
				selectMode = 1;
			} else {
				selectMode = 0;
				subState = 5;
				cursorIndex = 0;
			}

			break;

		case -2: // 向下键
			selectMode = 1;

			if (cursorIndex < 2)
				cursorIndex++;

			break;

		case -1: // 向上键
			selectMode = 1;

			if ((cursorIndex - 1) >= 0) {
				cursorIndex--;
			}

			break;

		case 53:
			if (selectMode != 2) {
				confirmState = 0;
				selectMode = 2;
			} else if (confirmState == 0) {
				if (itemTable[cursorIndex + 21][0] > stats[9]) {
					selectMode = 4;
				} else {
					scheduleTable[findScheduleRow()][9] = (short) -itemTable[cursorIndex + 21][0];
					scheduleTable[findScheduleRow()][12] = itemTable[cursorIndex + 21][1];
					cursorIndex = 0;
					startDay();
				}
			} else {
				selectMode = 1;
			}
		}

		drawCityScene(g, 2);
		drawFrame(g, 7, 14, 14, 13, 1);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawImage(boardImage, 45, 8, 20);
		drawShadowText(g, locationNames[stats[0] - 1], 56, 11, 0XFFD157, 0X78501F, 20);
		loopIndex = 0;

		while (loopIndex < 3) {
			scratchInt = loopIndex + 21;

			if (scratchInt >= 0) {
				g.setClip(0, 0, screenWidth, screenHeight);
				if (loopIndex == cursorIndex) {
					drawShadowText(g, itemLabels[scratchInt][0] + " " + itemTable[scratchInt][0] + "元", 20, 35 + (loopIndex * 25) + 3, 0XED7B2E, 0XFFFFFF, 20);
					if (selectMode == 4) {
						drawWrappedText(g, noMoneyText, 63, 166, 0, 2, 6);
					} else {
						drawWrappedText(g, itemLabels[scratchInt][1] + priceSuffix, 63, 166, 0, 2, 7);
					}
				} else {
					drawShadowText(g, itemLabels[scratchInt][0] + " " + itemTable[scratchInt][0] + "元", 20, 35 + (loopIndex * 25) + 3, 0X9D7B2E, 0XFFFFFF, 20);
				}
			}

			loopIndex++;
		}

		drawShadowText(g, "金钱  " + stats[9], 25, 133, 0X9D7B2E, 0XFFFFFF, 20);
		g.setClip(130, 102, 44, 60);
		g.drawImage(npcImage, 86, 102, 20);

		if (selectMode == 2) {
			drawChoiceButtons(g);
		}

		keyCode = 8888;
	}

	/**
	 * Maps location and option to a shop subState: clothes 1, hair 2, shoes 3, web 4. 0 means the
	 * option is a plain activity.
	 */
	public byte getSubScreenIndex() {
		if (((stats[0] - 1) == 1) && (stats[1] == 2)) {
			return 1;
		} else if (((stats[0] - 1) == 1) && (stats[1] == 0)) {
			return 2;
		} else if (((stats[0] - 1) == 1) && (stats[1] == 3)) {
			return 3;
		} else if (((stats[0] - 1) == 2) && (stats[1] == 0)) {
			return 4;
		}

		return 0;
	}

	/**
	 * 5 on a plain activity checks that money plus the row's money change is at least 0 before
	 * showing confirmation, shop options switch to the shop, and leave returns to the city.
	 * Confirming with the left button starts the day.
	 */
	public void drawLocationMenu(Graphics g) {
		drawCityScene(g, 1);
		drawChoiceMenu(g);

		if (notEnoughMoney == 1) {
			drawWrappedText(g, "抱歉，您的钱不够", 66, 168, 0, 2, 8);
		}

		if (selectMode == 2) {
			drawChoiceButtons(g);
		}

		switch (keyCode) {
		case -7: // 返回
			switch (selectMode) {
			case 1:
				selectMode = 0;
				break;

			case 2:
				if (getSubScreenIndex() == 0) {
					selectMode = 0;
				} else {
					selectMode = 1;
				}

				break;
			}

			notEnoughMoney = 0;
			break;

		case 53:
			switch (selectMode) {
			case 0:
				if (stats[1] < (menuTexts[stats[0] - 1].length - 1)) {
					if (getSubScreenIndex() == 0) {
						System.out.println(findScheduleRow() + ":" + scheduleTable[findScheduleRow()][9]);
						// The food row costs -80, so with money 50 the sum is -30, and the
						// notEnoughMoney text appears instead of confirmation.
						if ((stats[9] + scheduleTable[findScheduleRow()][9]) >= 0) {
							confirmState = 0;
							selectMode = 2;
						} else {
							notEnoughMoney = 1;
						}
					} else {
						selectMode = 1;
						subState = getSubScreenIndex();
					}
				} else {
					subState = 0;
				}

				break;

			case 2:
				if (confirmState == 0) {
					startDay();
					break;
				} else if (getSubScreenIndex() == 0) {
					selectMode = 0;
				} else {
					selectMode = 1;
				}
			}
		}

		keyCode = 8888;
	}

	/**
	 * Layers body, face, shoes, top and hair, each drawn by clipping and shifting a sheet. mode
	 * sets the clip: 0 full screen, 1 a 57x29 head crop, 2 full width by 60.
	 */
	public void drawAvatar(Graphics g, int x, int y, int mode) {
		// 偶尔眨眼
		blinkFlag = 0;
		// Blinks at counts 20 and 23 of a 26-step cycle. The counter advances on each call, so it
		// runs faster on screens that draw the avatar more than once per frame.
		if (animCounter == 20 || animCounter == 23) {
			blinkFlag = 1;
		}

		if (animCounter > 25) {
			animCounter = 0;
		}

		animCounter++;

		switch (mode) {
		case 0:
			scratchWidth = screenWidth;
			tempValue = screenHeight;
			break;

		case 1:
			scratchWidth = 57;
			tempValue = 29;
			break;

		case 2:
			scratchWidth = screenWidth;
			tempValue = 60;
			break;
		}

		g.setClip(x, y, scratchWidth, tempValue);
		g.drawImage(bodyImage, x, y, 20);

		// 表情由心情决定
		if (stats[6] > 85) {
			scratchInt = 1;
		} else if (stats[6] >= 60) {
			scratchInt = 0;
		} else {
			scratchInt = 2;
		}

		// The face column is -1 + blink + expression*2. Neutral without a blink is -1 and is
		// skipped, leaving the body's face. Mood 90 without a blink is column 1, and mood 50 with
		// a blink is column 4.
		if (scratchInt != 0 || blinkFlag != 0) {
			g.setClip(x + 17, y + 9, 23, tempValue);
			g.drawImage(faceImage, x + 17 - (-1 + blinkFlag + scratchInt * 2) * 23, y + 9, 20);
		}

		if (stats[4] >= 0) {
			if (stats[4] < 3) {
				g.setClip(x + 19, y + 98 + 3, 19, tempValue - 98);
				g.drawImage(shoes00Image, x + 19 - 19 * stats[4], y + 98 + 3, 20);
			} else {
				g.setClip(x + 19, y + 79, 19, tempValue - 79);
				g.drawImage(shoes01Image, x + 19 - 19 * (stats[4] - 3), y + 79 + 3, 20);
			}
		}

		if (stats[3] <= 3) {
			g.setClip(x + 7, y + 27, 43, tempValue - 27);
			g.drawImage(cloth00Image, x + 7 - 43 * stats[3], y + 27, 20);
		} else {
			g.setClip(x, y + 27, 56, tempValue - 27);
			g.drawImage(cloth01Image, x - 56 * (stats[3] - 4), y + 27, 20);
		}

		g.setClip(x + 4, y - 9, 49, tempValue + 9);
		g.drawImage(hairImage, x + 4 - 49 * stats[2], y - 9, 20);
	}

	/**
	 * Adds (sign 1) or removes (sign -1) all three stat pairs of an item row. Unused pairs are 0,0
	 * and add nothing to slot 0.
	 */
	public void applyStatChange(int item, int sign) {
		stats[itemTable[item][1]] += itemTable[item][2] * sign;
		stats[itemTable[item][3]] += itemTable[item][4] * sign;
		stats[itemTable[item][5]] += itemTable[item][6] * sign;
	}

	/**
	 * Builds a cols x rows box of 16-px lace tiles: corners use tiles 2, 0, 3 and 1, edges 5, 4, 6
	 * and 7, and the inside 8. style is the sheet row. drawFrame(g, 0, 60, 5, 15, 1) covers 80x240
	 * px. It overwrites loopIndex and innerIndex.
	 */
	public void drawFrame(Graphics g, int x, int y, int cols, int rows, int style) {
		cols--;
		rows--;
		drawTile(g, x, y, 2, style);
		drawTile(g, x, y + (rows * cellSize), 0, style);
		drawTile(g, x + (cols * cellSize), y, 3, style);
		drawTile(g, x + (cols * cellSize), y + (rows * cellSize), 1, style);

		loopIndex = 1;
		while (loopIndex < cols) {
			drawTile(g, x + (loopIndex * cellSize), y, 5, style);
			drawTile(g, x + (loopIndex * cellSize), y + (rows * cellSize), 4, style);
			loopIndex++;
		}

		loopIndex = 1;
		while (loopIndex < rows) {
			drawTile(g, x, y + (loopIndex * cellSize), 6, style);
			drawTile(g, x + (cols * cellSize), y + (loopIndex * cellSize), 7, style);
			loopIndex++;
		}

		loopIndex = 1;
		while (loopIndex < cols) {
			innerIndex = 1;
			while (innerIndex < rows) {
				drawTile(g, x + (loopIndex * cellSize), y + (innerIndex * cellSize), 8,
						style);
				innerIndex++;
			}

			loopIndex++;
		}
	}

	/**
	 * tileX selects the sheet column and tileY the sheet row, both in 16-px cells.
	 */
	public void drawTile(Graphics g, int x, int y, int tileX, int tileY) {
		g.setClip(x, y, cellSize, cellSize);
		g.drawImage(laceImage, x - (cellSize * tileX), y - (cellSize * tileY), 20);
	}

	/**
	 * kind -1 is a small box with red text. Kinds 0-9 use a wider box with portrait frame kind
	 * from npcImage, and kind 10 shows the avatar with the text indented.
	 */
	public void showDialog(String text, int kind) {
		dialogText = text;
		dialogKind = kind;
		messageShown = true;
		dialogPage = 0;
	}

	public void advanceDialog() {
		switch (keyCode) {
		case -6: // 确定键
		case -2: // 向下键
		case 53:
			dialogPage++;
			break;

		case -1: // 向上键
			if (dialogPage > 0) {
				dialogPage--;
			}
		}

		keyCode = 8888;
	}

	/**
	 * Loads the event list. With mode -1 or less it scans a packed archive (4 header bytes, entry
	 * count, then name length, name, size and data) for the "/a.dat" entry. Otherwise it opens
	 * "/a.dat" directly. Any read error is caught and printed.
	 */
	public void loadGameData(int mode) {
		InputStream resourceStream = null;
		String resourcePath = "/a.dat";
		String targetPath = "/a.dat";

		try {
			DataInputStream fileStream;

			if (mode <= -1) {

				resourceStream = sg.instance.getClass().getResourceAsStream(resourcePath);
				fileStream = new DataInputStream(resourceStream);
				fileStream.skipBytes(4);
				byte entryCount = fileStream.readByte();

				for (int entry = 0; entry < entryCount; entry++) {
					byte nameLength = fileStream.readByte();
					byte[] nameBytes = new byte[nameLength];
					fileStream.read(nameBytes, 0, nameLength);
					String name = new String(nameBytes, "ISO8859_1");
					int dataSize = fileStream.readInt();

					if (name.equals(targetPath)) {
						break;
					}

					fileStream.skipBytes(dataSize);
				}

			} else {
				resourceStream = sg.instance.getClass().getResourceAsStream(targetPath);
				fileStream = new DataInputStream(resourceStream);
			}

			// Each record is: byte scene, ints id, group, chance and flag, then a byte count of
			// condition int pairs, a byte count of texts (int length, UTF-8 bytes, int), a byte
			// count of effect int pairs, and an int link.
			eventList = new GameEvent[fileStream.readByte()];
			loopIndex = 0;

			while (loopIndex < eventList.length) {
				GameEvent ev = new GameEvent();
				ev.sceneId = fileStream.readByte();
				ev.id = fileStream.readInt();
				ev.group = fileStream.readInt();
				ev.chance = fileStream.readInt();
				ev.flag = (byte) fileStream.readInt();
				counter = fileStream.readByte();
				ev.setConditionCount(counter);
				innerIndex = 0;

				while (innerIndex < counter) {
					ev.addCondition(fileStream.readInt(), fileStream.readInt());
					innerIndex++;
				}

				counter = fileStream.readByte();
				ev.setTextCount(counter);
				innerIndex = 0;

				while (innerIndex < counter) {
					tempValue = fileStream.readInt();
					byte[] textBytes = new byte[tempValue];
					fileStream.read(textBytes, 0, tempValue);
					ev.addText(new String(textBytes, "UTF-8"), fileStream.readInt());
					textBytes = null;
					innerIndex++;
				}

				counter = fileStream.readByte();
				ev.setEffectCount(counter);
				innerIndex = 0;

				while (innerIndex < counter) {
					ev.addEffect(fileStream.readInt(), fileStream.readInt());
					innerIndex++;
				}

				ev.link = fileStream.readInt();
				eventList[loopIndex] = ev;
				loopIndex++;
			}

			fileStream.close();
			fileStream = null;
			resourceStream = null;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		keyCode = 8888;
		System.gc();
	}

	/**
	 * Skips to dialogPage the same way drawTextPage does (3 lines per page for kind -1, 4
	 * otherwise). When the page is past the end the dialog closes, so advancing from the last page
	 * dismisses it.
	 */
	public void drawDialog(Graphics g) {
		int lineCount = 3;
		int boxY = 107;
		int boxX = 30;
		int boxRows = 5;
		int boxCols = 10;
		int textX = boxX + 15;
		int textY = boxY + 8;

		if (dialogKind >= 0) {
			lineCount = 4;
			boxY = 57;
			boxX = 0;
			boxRows = 6;
			boxCols = 13;
			textX = boxX + 15;
			textY = boxY + 13;
		}

		if (dialogKind == 10) {
			textX = boxX + 70;
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		setDefaultFont(g);

		if (dialogKind == -1) {
			drawFrame(g, boxX, boxY, boxCols, boxRows, 1);
		}
		else {
			drawFrame(g, boxX, boxY, boxCols, boxRows, 0);
		}

		if (dialogKind >= 0 && dialogKind < 10) {
			g.setClip(120, 74, 44, 60);
			g.drawImage(npcImage, 120 - (44 * dialogKind), 74, 20);
		}

		if (dialogKind == 10) {
			drawAvatar(g, 12, 82, 2);
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		int lineIndex = 0;
		int charIndex = 0;
		int pos;

		for (pos = 0; pos < dialogText.length() && (lineIndex / lineCount) < dialogPage; pos++) {
			charIndex++;

			if (charIndex >= charsPerLine || dialogText.charAt(pos) == '\n') {
				lineIndex++;
				charIndex = 0;
			}
		}

		if (pos < dialogText.length()) {
			if (dialogKind == -1) {
				drawWrappedTextColored(g, dialogText, textX, textY, pos, lineCount, charsPerLine, 0XB82838, 0XFFFFFF);
			}
			else {
				drawWrappedTextColored(g, dialogText, textX, textY, pos, lineCount, charsPerLine, 0X5070, 0XFFFFFF);
			}
		} else {
			dialogPage = 0;
			dialogText = "";
			messageShown = false;
		}
	}

	public void setDefaultFont(Graphics g) {
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,Font.SIZE_SMALL));
	}

	public void drawWrappedText(Graphics g, String text, int x, int y, int startIndex, int maxLines, int charsPerLine) {
		drawWrappedTextColored(g, text, x, y, startIndex, maxLines, charsPerLine, 0XB82838, 0XFFFFFF);
	}

	/**
	 * Collects characters into a line and draws it when charsPerLine is reached, at '\n', or at
	 * the final character. Lines are 18 px apart, up to maxLines. "ABCDEFG" at 3 characters per
	 * line draws "ABC", "DEF" and "G". '\n' and '&' are not drawn, and '&' restarts the count.
	 */
	public void drawWrappedTextColored(Graphics g, String text, int x, int y, int startIndex, int maxLines, int charsPerLine, int textColor, int shadowColor) {
		String line = "";
		int lineNo = 0;
		int charNo = 0;

		while (startIndex < text.length() && lineNo < maxLines) {
			if (text.charAt(startIndex) != '\n' && text.charAt(startIndex) != '&') {
				line = line + text.charAt(startIndex);
			}

			charNo++;
			if (charNo >= charsPerLine || text.charAt(startIndex) == '\n' || startIndex >= (text.length() - 1)) {
				drawShadowText(g, line, x, y + (lineNo * 18) + 2, textColor, shadowColor, 20);
				lineNo++;
				charNo = 0;
				line = "";
			}

			if (text.charAt(startIndex) == '&') {
				charNo = 0;
			}

			startIndex++;
		}
	}

	/**
	 * Writes the name, the 25 stats, the hair, top and shoe stock bytes, and each event's flag and
	 * chance, into one record. A new store gets the record through addRecord, and later saves
	 * overwrite record 1. Exceptions are ignored.
	 */
	public void saveGame() {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream dataStream = new DataOutputStream(byteStream);
			dataStream.writeUTF(statNames[0]);
			loopIndex = 0;

			while (loopIndex < stats.length) {
				dataStream.writeInt(stats[loopIndex]);
				loopIndex++;
			}

			loopIndex = 0;
			while (loopIndex < hairStock.length) {
				dataStream.writeByte(hairStock[loopIndex]);
				loopIndex++;
			}

			loopIndex = 0;
			while (loopIndex < topStock.length) {
				dataStream.writeByte(topStock[loopIndex]);
				loopIndex++;
			}

			loopIndex = 0;
			while (loopIndex < shoeStock.length) {
				dataStream.writeByte(shoeStock[loopIndex]);
				loopIndex++;
			}

			loopIndex = 0;
			while (loopIndex < eventList.length) {
				dataStream.writeByte(eventList[loopIndex].flag);
				dataStream.writeInt(eventList[loopIndex].chance);
				loopIndex++;
			}

			byte[] saveData = byteStream.toByteArray();
			dataStream.close();
			dataStream = null;
			byteStream.close();
			byteStream = null;
			RecordStore store = RecordStore.openRecordStore("sunx_sg", true);

			if (store.getNumRecords() <= 0) {
				store.addRecord(saveData, 0, saveData.length);
			} else {
				store.setRecord(1, saveData, 0, saveData.length);
			}

			store.closeRecordStore();
			store = null;
			saveData = null;
			System.gc();
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads fields in the same order as saveGame. The event count is not stored, so the save must
	 * match the currently loaded event list. It returns 1 and enters the home screen (or the
	 * contest when days are used up), or returns 0 with a no-save dialog.
	 */
	public byte loadGame() {
		try {
			RecordStore store = RecordStore.openRecordStore("sunx_sg", true);

			if (store.getNumRecords() > 0) {
				byte[] saveBytes = store.getRecord(1);
				store.closeRecordStore();
				ByteArrayInputStream byteStream = new ByteArrayInputStream(
						saveBytes);
				DataInputStream dataStream = new DataInputStream(byteStream);
				statNames[0] = dataStream.readUTF();
				loopIndex = 0;

				while (loopIndex < stats.length) {
					stats[loopIndex] = dataStream.readInt();
					loopIndex++;
				}

				loopIndex = 0;
				while (loopIndex < hairStock.length) {
					hairStock[loopIndex] = dataStream.readByte();
					loopIndex++;
				}

				loopIndex = 0;
				while (loopIndex < topStock.length) {
					topStock[loopIndex] = dataStream.readByte();
					loopIndex++;
				}

				loopIndex = 0;
				while (loopIndex < shoeStock.length) {
					shoeStock[loopIndex] = dataStream.readByte();
					loopIndex++;
				}

				loopIndex = 0;
				while (loopIndex < eventList.length) {
					eventList[loopIndex].flag = dataStream.readByte();
					eventList[loopIndex].chance = dataStream.readInt();
					loopIndex++;
				}

				dataStream.close();
				dataStream = null;
				byteStream.close();
				byteStream = null;
				saveBytes = null;
				System.gc();
				screenState = 2;
				subState = 7;
				homeState = 0;
				blinkPhase = 0;
				selectedSlot = 0;
				roomState = 0;
				
				if (daysTotal - stats[5] <= 0) {
					
					stageIndex = 0;
					scoreProgress = 0;
					subState = 10;
					return 1;
				}

				showDialog("新的一天！\n距离培训毕业还有"+(daysTotal - stats[5])+"天", -1);
				return 1;
			}
			
			store.closeRecordStore();
			showDialog("\n  没有进度", -1);
			return 0;

		} catch (Exception ex) {
			ex.printStackTrace();
			showDialog("\n  没有进度", -1);
			return 0;
		}
	}

	/**
	 * Draws the shadow 1 px down and right, then the text over it.
	 */
	public void drawShadowText(Graphics g, String text, int x, int y, int textColor, int shadowColor, int anchor) {
		
		g.setColor(shadowColor);
		g.drawString(text, x+1, y+1, anchor);
		g.setColor(textColor);
		g.drawString(text, x, y, anchor);
	}

	/**
	 * Reads a packed archive (4 skipped bytes, entry count, then name length, ISO-8859-1 name,
	 * size and PNG bytes), decodes every entry and keeps the ones whose names match the figure
	 * parts and portraits.
	 */
	public void loadPartImages() {
		try {
			InputStream resourceStream = sg.instance.getClass().getResourceAsStream("/r.d");
			DataInputStream dataStream = new DataInputStream(resourceStream);
			dataStream.skipBytes(4);
			byte entryCount = dataStream.readByte();

			for (int entry = 0; entry < entryCount; entry++) {
				byte nameLength = dataStream.readByte();
				byte[] nameBytes = new byte[nameLength];
				dataStream.read(nameBytes, 0, nameLength);
				String name = new String(nameBytes, "ISO8859_1");
				int dataSize = dataStream.readInt();
				byte[] imageBytes = new byte[dataSize];
				dataStream.read(imageBytes, 0, dataSize);
				Image image = Image.createImage(imageBytes, 0, imageBytes.length);

				if (name.equals("body.png")) {
					bodyImage = image;
				}

				if (name.equals("face.png")) {
					faceImage = image;
				}

				if (name.equals("cloth00.png")) {
					cloth00Image = image;
				}

				if (name.equals("cloth01.png")) {
					cloth01Image = image;
				}

				if (name.equals("shoes00.png")) {
					shoes00Image = image;
				}

				if (name.equals("shoes01.png")) {
					shoes01Image = image;
				}

				if (name.equals("hair.png")) {
					hairImage = image;
				}

				if (name.equals("npc.png")) {
					npcImage = image;
				}

				image = null;
			}

			dataStream.close();
			dataStream = null;
			resourceStream = null;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Same archive format as loadPartImages, for the frame, board, button, cloud, car and other
	 * interface images.
	 */
	public void loadUiImages() {
		try {
			InputStream resourceStream = sg.instance.getClass().getResourceAsStream("/o.d");
			DataInputStream dataStream = new DataInputStream(resourceStream);
			dataStream.skipBytes(4);
			byte entryCount = dataStream.readByte();

			for (int entry = 0; entry < entryCount; entry++) {
				byte nameLength = dataStream.readByte();
				byte[] nameBytes = new byte[nameLength];
				dataStream.read(nameBytes, 0, nameLength);
				String name = new String(nameBytes, "ISO8859_1");
				int dataSize = dataStream.readInt();
				byte[] imageBytes = new byte[dataSize];
				dataStream.read(imageBytes, 0, dataSize);

				Image image = Image.createImage(imageBytes, 0, imageBytes.length);

				if (name.equals("lace.png")) {
					laceImage = image;
				}

				if (name.equals("board.png")) {
					boardImage = image;
				}

				if (name.equals("bar.png")) {
					barImage = image;
				}

				if (name.equals("cloud.png")) {
					cloudImage = image;
				}

				if (name.equals("car.png")) {
					carImage = image;
				}

				if (name.equals("choice.png")) {
					choiceImage = image;
				}

				if (name.equals("choicepress.png")) {
					choicePressImage = image;
				}

				if (name.equals("round.png")) {
					roundImage = image;
				}

				if (name.equals("heart.png")) {
					heartImage = image;
				}

				if (name.equals("cloths.png")) {
					clothesImage = image;
				}

				if (name.equals("barupdown.png")) {
					barUpDownImage = image;
				}

				if (name.equals("flower00.png")) {
					flower00Image = image;
				}

				if (name.equals("flower01.png")) {
					flower01Image = image;
				}

				if (name.equals("m.png")) {
					mImage = image;
				}

				if (name.equals("queen.png")) {
					queenImage = image;
				}
				
				image = null;
			}

			dataStream.close();
			dataStream = null;
			resourceStream = null;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void loadTitleImages() {
		try {
			InputStream resourceStream = sg.instance.getClass().getResourceAsStream("/ma.d");
			DataInputStream dataStream = new DataInputStream(resourceStream);
			dataStream.skipBytes(4);
			byte entryCount = dataStream.readByte();

			for (int entry = 0; entry < entryCount; entry++) {
				byte nameLength = dataStream.readByte();
				byte[] nameBytes = new byte[nameLength];
				dataStream.read(nameBytes, 0, nameLength);
				String name = new String(nameBytes, "ISO8859_1");
				int dataSize = dataStream.readInt();
				byte[] imageBytes = new byte[dataSize];
				dataStream.read(imageBytes, 0, dataSize);
				Image image = Image.createImage(imageBytes, 0, imageBytes.length);

				if (name.equals("titlebottom.png")) {
					titleBottomImage = image;
				}

				titleImage = null;

				try {
					titleImage = Image.createImage("/title.png");
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (name.equals("map.png")) {
					mapImage = image;
				}

				image = null;
			}

			dataStream.close();
			dataStream = null;
			resourceStream = null;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Sprites are stored by position, ignoring their names, so archive order sets the indexes that
	 * schedule column 2 refers to.
	 */
	public void loadSprites() {
		try {
			InputStream resourceStream = sg.instance.getClass().getResourceAsStream("/m.d");
			DataInputStream dataStream = new DataInputStream(resourceStream);
			dataStream.skipBytes(4);
			byte entryCount = dataStream.readByte();
			eventImages = new Image[entryCount];

			for (int entry = 0; entry < entryCount; entry++) {
				byte nameLength = dataStream.readByte();
				byte[] nameBytes = new byte[nameLength];
				dataStream.read(nameBytes, 0, nameLength);
				int dataSize = dataStream.readInt();
				byte[] imageBytes = new byte[dataSize];
				dataStream.read(imageBytes, 0, dataSize);
				Image image = Image.createImage(imageBytes, 0, imageBytes.length);
				eventImages[entry] = image;
			}

			dataStream.close();
			dataStream = null;
			resourceStream = null;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}
	/**
	 * Per-mille roll: the remainder's absolute value is 0-999, so chance 250 passes when it is
	 * below 250, about one time in four.
	 */
	public boolean rollChance(int chance) {
		return (Math.abs(random.nextInt() % 1000)) < chance;

	}

	/**
	 * Only the latest press before a frame is kept. -5 is stored as 53, so both keys confirm.
	 */
	public void keyPressed(int code) {
		keyCode = code;
		if(code==-5){
			keyCode = 53;
		}
	}

	public void keyReleased(int code) {
	}
}
