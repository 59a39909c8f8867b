-- The app database: built into assets/databases/mindmath.db and opened by app.storage.MindMathDatabase
-- through SQLiteAssetHelper (version 91, the same as user_version below, so no upgrade runs).
-- content: topics (parentId 0, one tab each) -> chapters -> tricks; mode 1 = pro content.
-- name_<lang> for every language of Formats; theory_en / theory_ru by region; diagram = image mode.
-- Theory and diagram are '|'-separated parts: HTML text, or @img<id> naming an SVG row of table image.
-- formula: 3 per trick (level 1-3); condition/formula in the syntax of app.common.TaskGenerator;
-- timeLimit = seconds for 10 tasks: gold,silver,bronze; rangeLimit = min|max of the results or NULL.

PRAGMA user_version = 91;

DROP TABLE IF EXISTS content;
DROP TABLE IF EXISTS formula;
DROP TABLE IF EXISTS statistics;
DROP TABLE IF EXISTS day_statistics;
DROP TABLE IF EXISTS mistake;
DROP TABLE IF EXISTS image;

CREATE TABLE content (id INTEGER PRIMARY KEY, parentId INTEGER NOT NULL, "order" INTEGER NOT NULL,
  mode INTEGER DEFAULT 0, numberOfLevels INTEGER DEFAULT 0, theoryLevel INTEGER DEFAULT 0, trainingLevel INTEGER DEFAULT 0,
  name_en TEXT, name_it TEXT, name_fr TEXT, name_pt TEXT, name_ru TEXT, name_de TEXT, name_es TEXT, name_pl TEXT,
  name_lv TEXT, name_zh TEXT, name_zh_tw TEXT, name_ko TEXT, name_th TEXT, name_in TEXT, name_ar TEXT, name_tr TEXT,
  name_nl TEXT, name_uk TEXT, theory_en TEXT, theory_ru TEXT, diagram TEXT);
CREATE TABLE formula (id INTEGER PRIMARY KEY, contentId INTEGER NOT NULL, level INTEGER NOT NULL, condition TEXT NOT NULL,
  formula TEXT NOT NULL, score INTEGER NOT NULL, timeLimit TEXT NOT NULL, rangeLimit TEXT);
CREATE INDEX formula_content ON formula (contentId, level);
CREATE TABLE statistics (id INTEGER PRIMARY KEY, stars INTEGER, daystars INTEGER, bsstars INTEGER, mrw INTEGER,
  enstars INTEGER, comstars INTEGER, bgc INTEGER, ggc INTEGER, rgc INTEGER, sbt INTEGER, sst INTEGER, sgt INTEGER,
  mbt INTEGER, mst INTEGER, mgt INTEGER, bbt INTEGER, bst INTEGER, bgt INTEGER);
CREATE TABLE day_statistics (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT NOT NULL, dt TEXT NOT NULL, value INTEGER DEFAULT 0);
CREATE TABLE mistake (id INTEGER PRIMARY KEY AUTOINCREMENT, contentId INTEGER, task TEXT, answer INTEGER, score INTEGER,
  answerDecimal REAL);
CREATE TABLE image (id TEXT PRIMARY KEY, data TEXT NOT NULL);

-- the one statistics row (MindMathDatabase.clearAllData writes it again the same way)
INSERT INTO statistics VALUES (1,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0);

-- topics and chapters
INSERT INTO content (id, parentId, "order", name_en, name_it, name_fr, name_pt, name_ru, name_de, name_es, name_pl, name_lv,
  name_zh, name_zh_tw, name_ko, name_th, name_in, name_ar, name_tr, name_nl, name_uk) VALUES
(1, 0, 1, 'Multiplication', 'Moltiplicazione', 'Multiplication', 'Multiplicação', 'Умножение', 'Multiplikation', 'Multiplicación',
  'Mnożenie', 'Reizināšana', '乘法', '乘法', '곱셈', 'การคูณ', 'Perkalian', 'الضرب', 'Çarpma', 'Vermenigvuldigen', 'Множення'),
(2, 0, 2, 'Addition and subtraction', 'Addizione e sottrazione', 'Addition et soustraction', 'Adição e subtração',
  'Сложение и вычитание', 'Addition und Subtraktion', 'Suma y resta', 'Dodawanie i odejmowanie', 'Saskaitīšana un atņemšana',
  '加法和减法', '加法和減法', '덧셈과 뺄셈', 'การบวกและการลบ', 'Penjumlahan dan pengurangan', 'الجمع والطرح', 'Toplama ve çıkarma',
  'Optellen en aftrekken', 'Додавання і віднімання'),
(3, 0, 3, 'Division, percentages, roots', 'Divisione, percentuali, radici', 'Division, pourcentages, racines',
  'Divisão, porcentagens, raízes', 'Деление, проценты, корни', 'Division, Prozente, Wurzeln', 'División, porcentajes, raíces',
  'Dzielenie, procenty, pierwiastki', 'Dalīšana, procenti, saknes', '除法、百分数、平方根', '除法、百分數、平方根',
  '나눗셈, 백분율, 제곱근', 'การหาร ร้อยละ รากที่สอง', 'Pembagian, persen, akar', 'القسمة والنسب المئوية والجذور',
  'Bölme, yüzdeler, kökler', 'Delen, procenten, wortels', 'Ділення, відсотки, корені'),
(4, 1, 1, 'Multiplication table', 'Tabelline', 'Tables de multiplication', 'Tabuada', 'Таблица умножения', 'Einmaleins',
  'Tablas de multiplicar', 'Tabliczka mnożenia', 'Reizināšanas tabula', '乘法表', '乘法表', '구구단', 'สูตรคูณ', 'Tabel perkalian',
  'جدول الضرب', 'Çarpım tablosu', 'Tafels van vermenigvuldiging', 'Таблиця множення'),
(5, 1, 2, 'Quick multiplication', 'Moltiplicazione rapida', 'Multiplication rapide', 'Multiplicação rápida', 'Быстрое умножение',
  'Schnelles Multiplizieren', 'Multiplicación rápida', 'Szybkie mnożenie', 'Ātrā reizināšana', '快速乘法', '快速乘法', '빠른 곱셈',
  'การคูณแบบเร็ว', 'Perkalian cepat', 'الضرب السريع', 'Hızlı çarpma', 'Snel vermenigvuldigen', 'Швидке множення'),
(6, 2, 1, 'Round numbers', 'Numeri tondi', 'Nombres ronds', 'Números redondos', 'Круглые числа', 'Runde Zahlen', 'Números redondos',
  'Liczby okrągłe', 'Apaļi skaitļi', '凑整法', '湊整法', '어림수', 'เลขกลม', 'Angka bulat', 'التقريب إلى العشرات والمئات',
  'Yuvarlak sayılar', 'Ronde getallen', 'Круглі числа'),
(7, 2, 2, 'Large numbers', 'Numeri grandi', 'Grands nombres', 'Números grandes', 'Большие числа', 'Große Zahlen', 'Números grandes',
  'Duże liczby', 'Lieli skaitļi', '大数', '大數', '큰 수', 'ตัวเลขหลายหลัก', 'Bilangan besar', 'الأعداد الكبيرة', 'Büyük sayılar',
  'Grote getallen', 'Великі числа'),
(8, 3, 1, 'Division', 'Divisione', 'Division', 'Divisão', 'Деление', 'Division', 'División', 'Dzielenie', 'Dalīšana', '除法', '除法',
  '나눗셈', 'การหาร', 'Pembagian', 'القسمة', 'Bölme', 'Delen', 'Ділення'),
(10, 3, 2, 'Percentages', 'Percentuali', 'Pourcentages', 'Porcentagens', 'Проценты', 'Prozente', 'Porcentajes', 'Procenty',
  'Procenti', '百分数', '百分數', '백분율', 'ร้อยละ', 'Persentase', 'النسب المئوية', 'Yüzdeler', 'Procenten', 'Відсотки'),
(11, 3, 3, 'Square roots', 'Radici quadrate', 'Racines carrées', 'Raízes quadradas', 'Квадратные корни', 'Quadratwurzeln',
  'Raíces cuadradas', 'Pierwiastki kwadratowe', 'Kvadrātsaknes', '平方根', '平方根', '제곱근', 'รากที่สอง', 'Akar kuadrat',
  'الجذور التربيعية', 'Karekökler', 'Vierkantswortels', 'Квадратні корені');

-- tricks
INSERT INTO content (id, parentId, "order", mode, numberOfLevels, name_en, name_it, name_fr, name_pt, name_ru, name_de, name_es,
  name_pl, name_lv, name_zh, name_zh_tw, name_ko, name_th, name_in, name_ar, name_tr, name_nl, name_uk, theory_en, theory_ru,
  diagram) VALUES
(83, 4, 1, 0, 3, 'Multiplication table 2–9', 'Tabelline dal 2 al 9', 'Tables de 2 à 9', 'Tabuada do 2 ao 9',
  'Таблица умножения 2–9', 'Einmaleins 2–9', 'Tablas del 2 al 9', 'Tabliczka mnożenia 2–9', 'Reizināšanas tabula 2–9',
  '乘法表 2–9', '乘法表 2–9', '구구단 2–9단', 'สูตรคูณแม่ 2–9', 'Tabel perkalian 2–9', 'جدول الضرب 2–9', 'Çarpım tablosu 2–9',
  'Tafels van 2 tot 9', 'Таблиця множення 2–9',
  '<b>The multiplication table</b> is the base of all mental arithmetic: every product from 2 × 2 to 9 × 9 should come at once.|<b>Tips.</b> The order does not matter: 7 × 8 = 8 × 7, so only 36 products are to be learned. ×2 is doubling, ×4 is doubling twice, ×5 is half of ×10, ×9 is ×10 minus the number: 9 × 7 = 70 − 7 = 63.|<b>Division</b> is the table read backwards: 56 ÷ 8 = 7, because 7 × 8 = 56.',
  '<b>Таблица умножения</b> — основа устного счёта: любое произведение от 2 × 2 до 9 × 9 нужно называть сразу.|<b>Подсказки.</b> От перестановки множителей произведение не меняется: 7 × 8 = 8 × 7, поэтому запомнить нужно всего 36 произведений. ×2 — удвоение, ×4 — удвоение дважды, ×5 — половина от ×10, ×9 — это ×10 минус само число: 9 × 7 = 70 − 7 = 63.|<b>Деление</b> — таблица наоборот: 56 ÷ 8 = 7, потому что 7 × 8 = 56.',
  '<b>×2</b>&nbsp; 4 6 8 10 12 14 16 18<br/><b>×3</b>&nbsp; 6 9 12 15 18 21 24 27<br/><b>×4</b>&nbsp; 8 12 16 20 24 28 32 36<br/><b>×5</b>&nbsp; 10 15 20 25 30 35 40 45<br/><b>×6</b>&nbsp; 12 18 24 30 36 42 48 54<br/><b>×7</b>&nbsp; 14 21 28 35 42 49 56 63<br/><b>×8</b>&nbsp; 16 24 32 40 48 56 64 72<br/><b>×9</b>&nbsp; 18 27 36 45 54 63 72 81'),
(88, 4, 2, 1, 3, 'Multiplication table 11–19', 'Tabelline dall''11 al 19', 'Tables de 11 à 19', 'Tabuada do 11 ao 19',
  'Таблица умножения 11–19', 'Einmaleins 11–19', 'Tablas del 11 al 19', 'Tabliczka mnożenia 11–19', 'Reizināšanas tabula 11–19',
  '乘法表 11–19', '乘法表 11–19', '곱셈표 11–19', 'สูตรคูณแม่ 11–19', 'Tabel perkalian 11–19', 'جدول الضرب 11–19',
  'Çarpım tablosu 11–19', 'Tafels van 11 tot 19', 'Таблиця множення 11–19',
  '<b>A number from 11 to 19 times a digit.</b> Split it into 10 and its units: 14 × 7 = 70 + 28 = 98.|<b>Two numbers from 11 to 19.</b> Add the units of the second number to the first, multiply by 10, then add the product of the units: 13 × 14 = (13 + 4) × 10 + 3 × 4 = 170 + 12 = 182.',
  '<b>Число от 11 до 19 на цифру.</b> Разложите его на 10 и единицы: 14 × 7 = 70 + 28 = 98.|<b>Два числа от 11 до 19.</b> Прибавьте к первому числу единицы второго, умножьте на 10 и прибавьте произведение единиц: 13 × 14 = (13 + 4) × 10 + 3 × 4 = 170 + 12 = 182.',
  '<b>14 × 7</b> = 70 + 28 = <b>98</b><br/><b>13 × 14</b> = (13 + 4) × 10 + 3 × 4 = 170 + 12 = <b>182</b><br/><b>17 × 18</b> = 250 + 56 = <b>306</b>'),
(48, 5, 1, 0, 3, 'Multiplying by 11', 'Moltiplicare per 11', 'Multiplier par 11', 'Multiplicar por 11', 'Умножение на 11',
  'Multiplizieren mit 11', 'Multiplicar por 11', 'Mnożenie przez 11', 'Reizināšana ar 11', '乘以11', '乘以11', '11 곱하기',
  'การคูณด้วย 11', 'Mengalikan dengan 11', 'الضرب في 11', '11 ile çarpma', 'Vermenigvuldigen met 11', 'Множення на 11',
  '<b>Two-digit numbers.</b> Write the first digit, then the sum of the digits, then the last digit: 43 × 11 = 4 (4 + 3) 3 = 473.|<b>If the sum is 10 or more</b>, write its units in the middle and add 1 to the first digit: 78 × 11 = 7 (15) 8 = 858.|<b>Three-digit numbers.</b> Keep the outer digits and write the sums of neighbouring digits between them, carrying from right to left: 352 × 11 = 3 (3 + 5) (5 + 2) 2 = 3872.',
  '<b>Двузначные числа.</b> Запишите первую цифру, затем сумму цифр, затем последнюю цифру: 43 × 11 = 4 (4 + 3) 3 = 473.|<b>Если сумма 10 или больше</b>, в середину запишите её единицы, а к первой цифре прибавьте 1: 78 × 11 = 7 (15) 8 = 858.|<b>Трёхзначные числа.</b> Крайние цифры остаются, между ними записываются суммы соседних цифр, переносы идут справа налево: 352 × 11 = 3 (3 + 5) (5 + 2) 2 = 3872.',
  '@img11|<b>78 × 11</b> = 7 (7 + 8) 8 = 7 (15) 8 = <b>858</b><br/><b>352 × 11</b> = 3 (3 + 5) (5 + 2) 2 = <b>3872</b>'),
(57, 5, 2, 0, 3, 'Multiplying by 5', 'Moltiplicare per 5', 'Multiplier par 5', 'Multiplicar por 5', 'Умножение на 5',
  'Multiplizieren mit 5', 'Multiplicar por 5', 'Mnożenie przez 5', 'Reizināšana ar 5', '乘以5', '乘以5', '5 곱하기',
  'การคูณด้วย 5', 'Mengalikan dengan 5', 'الضرب في 5', '5 ile çarpma', 'Vermenigvuldigen met 5', 'Множення на 5',
  '<b>Multiplying by 5</b> is multiplying by 10 and halving, because 5 = 10 ÷ 2.|<b>Even numbers:</b> halve, then append a zero: 48 × 5 = 24 → 240.|<b>Odd numbers:</b> append a zero, then halve: 37 × 5 = 370 ÷ 2 = 185.',
  '<b>Умножить на 5</b> — то же, что умножить на 10 и разделить пополам, ведь 5 = 10 ÷ 2.|<b>Чётное число:</b> разделите пополам и припишите ноль: 48 × 5 = 24 → 240.|<b>Нечётное число:</b> припишите ноль и разделите пополам: 37 × 5 = 370 ÷ 2 = 185.',
  '<b>48 × 5</b> = 48 ÷ 2 × 10 = <b>240</b><br/><b>37 × 5</b> = 370 ÷ 2 = <b>185</b><br/><b>236 × 5</b> = 118 × 10 = <b>1180</b>'),
(60, 5, 3, 0, 3, 'Multiplying by 9', 'Moltiplicare per 9', 'Multiplier par 9', 'Multiplicar por 9', 'Умножение на 9',
  'Multiplizieren mit 9', 'Multiplicar por 9', 'Mnożenie przez 9', 'Reizināšana ar 9', '乘以9', '乘以9', '9 곱하기',
  'การคูณด้วย 9', 'Mengalikan dengan 9', 'الضرب في 9', '9 ile çarpma', 'Vermenigvuldigen met 9', 'Множення на 9',
  '<b>Multiplying by 9:</b> multiply by 10 and take the number away once, because 9 = 10 − 1.|47 × 9 = 470 − 47 = 423.|<b>Check:</b> the digits of a multiple of 9 add up to a multiple of 9: 4 + 2 + 3 = 9.',
  '<b>Умножение на 9:</b> умножьте на 10 и вычтите само число, ведь 9 = 10 − 1.|47 × 9 = 470 − 47 = 423.|<b>Проверка:</b> сумма цифр числа, кратного 9, тоже делится на 9: 4 + 2 + 3 = 9.',
  '<b>47 × 9</b> = 470 − 47 = <b>423</b><br/><b>16 × 9</b> = 160 − 16 = <b>144</b><br/><b>238 × 9</b> = 2380 − 238 = <b>2142</b>'),
(49, 5, 4, 0, 3, 'Squaring numbers ending in 5', 'Quadrato dei numeri che finiscono per 5', 'Carré des nombres finissant par 5',
  'Quadrado de números terminados em 5', 'Квадрат чисел, оканчивающихся на 5', 'Quadrat von Zahlen mit der Endziffer 5',
  'Cuadrado de números terminados en 5', 'Kwadrat liczb kończących się na 5', 'Ar 5 beidzošos skaitļu kvadrāts',
  '个位是5的数的平方', '個位是5的數的平方', '끝자리가 5인 수의 제곱', 'กำลังสองของจำนวนที่ลงท้ายด้วย 5',
  'Kuadrat bilangan berakhiran 5', 'مربع الأعداد المنتهية بالرقم 5', '5 ile biten sayıların karesi',
  'Kwadraat van getallen die op 5 eindigen', 'Квадрат чисел, що закінчуються на 5',
  '<b>Squaring a number that ends in 5.</b> Drop the 5, multiply what is left by the next whole number, and write 25 after the result.|65 × 65: 6 × 7 = 42, so 65 × 65 = 4225.|115 × 115: 11 × 12 = 132, so 115 × 115 = 13225.',
  '<b>Квадрат числа, оканчивающегося на 5.</b> Отбросьте пятёрку, умножьте оставшееся число на следующее за ним и припишите к результату 25.|65 × 65: 6 × 7 = 42, значит 65 × 65 = 4225.|115 × 115: 11 × 12 = 132, значит 115 × 115 = 13225.',
  '<b>25 × 25</b>: 2 × 3 = 6 → <b>625</b><br/><b>65 × 65</b>: 6 × 7 = 42 → <b>4225</b><br/><b>115 × 115</b>: 11 × 12 = 132 → <b>13225</b>'),
(84, 5, 5, 1, 3, 'Multiplying numbers close to 100', 'Moltiplicare numeri vicini a 100', 'Multiplier des nombres proches de 100',
  'Multiplicar números próximos de 100', 'Умножение чисел, близких к 100', 'Zahlen nahe 100 multiplizieren',
  'Multiplicar números cercanos a 100', 'Mnożenie liczb bliskich 100', 'Skaitļu, kas tuvi 100, reizināšana',
  '接近100的数相乘', '接近100的數相乘', '100에 가까운 수의 곱셈', 'การคูณจำนวนที่ใกล้ 100',
  'Mengalikan bilangan yang mendekati 100', 'ضرب أعداد قريبة من 100', '100''e yakın sayıları çarpma',
  'Getallen dicht bij 100 vermenigvuldigen', 'Множення чисел, близьких до 100',
  '<b>Numbers just below 100.</b> Find how far each number is from 100. Take one distance away from the other number: that gives the first two digits. Multiply the two distances: that gives the last two digits.|97 × 96: 97 − 4 = 93 and 3 × 4 = 12, so 97 × 96 = 9312.|92 × 94: 92 − 6 = 86 and 8 × 6 = 48, so 92 × 94 = 8648.',
  '<b>Числа чуть меньше 100.</b> Найдите, сколько каждому числу не хватает до 100. Вычтите одну недостачу из другого числа: это первые две цифры. Перемножьте недостачи: это последние две цифры.|97 × 96: 97 − 4 = 93 и 3 × 4 = 12, значит 97 × 96 = 9312.|92 × 94: 92 − 6 = 86 и 8 × 6 = 48, значит 92 × 94 = 8648.',
  '<b>97 × 96</b>: 97 − 4 = 93, 3 × 4 = 12 → <b>9312</b><br/><b>92 × 94</b>: 92 − 6 = 86, 8 × 6 = 48 → <b>8648</b>'),
(20, 6, 1, 0, 3, 'Adding numbers close to round ones', 'Sommare numeri vicini a quelli tondi',
  'Ajouter des nombres proches d''un nombre rond', 'Somar números próximos de números redondos', 'Сложение чисел, близких к круглым',
  'Zahlen nahe an runden Zahlen addieren', 'Sumar números cercanos a números redondos', 'Dodawanie liczb bliskich okrągłym',
  'Apaļiem skaitļiem tuvu skaitļu saskaitīšana', '加上接近整十整百的数', '加上接近整十整百的數', '어림수에 가까운 수 더하기',
  'การบวกจำนวนที่ใกล้เลขกลม', 'Menjumlahkan bilangan yang mendekati angka bulat', 'جمع أعداد قريبة من العشرات والمئات',
  'Yuvarlak sayılara yakın sayıları toplama', 'Getallen dicht bij ronde getallen optellen', 'Додавання чисел, близьких до круглих',
  '<b>Round up, then correct.</b> To add a number just below a round one, add the round number and take away the difference.|57 + 39 = 57 + 40 − 1 = 96.|346 + 198 = 346 + 200 − 2 = 544.',
  '<b>Округлите, затем поправьте.</b> Чтобы прибавить число, чуть меньшее круглого, прибавьте круглое число и вычтите разницу.|57 + 39 = 57 + 40 − 1 = 96.|346 + 198 = 346 + 200 − 2 = 544.',
  '<b>57 + 39</b> = 57 + 40 − 1 = <b>96</b><br/><b>346 + 198</b> = 346 + 200 − 2 = <b>544</b>'),
(21, 6, 2, 0, 3, 'Subtracting numbers close to round ones', 'Sottrarre numeri vicini a quelli tondi',
  'Soustraire des nombres proches d''un nombre rond', 'Subtrair números próximos de números redondos',
  'Вычитание чисел, близких к круглым', 'Zahlen nahe an runden Zahlen subtrahieren', 'Restar números cercanos a números redondos',
  'Odejmowanie liczb bliskich okrągłym', 'Apaļiem skaitļiem tuvu skaitļu atņemšana', '减去接近整十整百的数', '減去接近整十整百的數',
  '어림수에 가까운 수 빼기', 'การลบจำนวนที่ใกล้เลขกลม', 'Mengurangkan bilangan yang mendekati angka bulat',
  'طرح أعداد قريبة من العشرات والمئات', 'Yuvarlak sayılara yakın sayıları çıkarma', 'Getallen dicht bij ronde getallen aftrekken',
  'Віднімання чисел, близьких до круглих',
  '<b>Round up, then give back.</b> To subtract a number just below a round one, subtract the round number and add the difference back.|83 − 29 = 83 − 30 + 1 = 54.|1425 − 398 = 1425 − 400 + 2 = 1027.',
  '<b>Округлите и верните разницу.</b> Чтобы вычесть число, чуть меньшее круглого, вычтите круглое число и прибавьте разницу.|83 − 29 = 83 − 30 + 1 = 54.|1425 − 398 = 1425 − 400 + 2 = 1027.',
  '<b>83 − 29</b> = 83 − 30 + 1 = <b>54</b><br/><b>1425 − 398</b> = 1425 − 400 + 2 = <b>1027</b>'),
(9, 7, 1, 1, 3, 'Adding three-digit numbers', 'Sommare numeri a tre cifre', 'Additionner des nombres à trois chiffres',
  'Somar números de três algarismos', 'Сложение трёхзначных чисел', 'Dreistellige Zahlen addieren', 'Sumar números de tres cifras',
  'Dodawanie liczb trzycyfrowych', 'Trīsciparu skaitļu saskaitīšana', '三位数加法', '三位數加法', '세 자리 수 덧셈',
  'การบวกจำนวนสามหลัก', 'Menjumlahkan bilangan tiga angka', 'جمع الأعداد المكونة من ثلاثة أرقام', 'Üç basamaklı sayıları toplama',
  'Getallen van drie cijfers optellen', 'Додавання тризначних чисел',
  '<b>Add from left to right.</b> Add the hundreds, then the tens, then the units, and keep the running total: 368 + 457 = 700 + 110 + 15 = 825.|Or add the second number in parts: 368 + 400 = 768, 768 + 50 = 818, 818 + 7 = 825.',
  '<b>Складывайте слева направо.</b> Сложите сотни, затем десятки, затем единицы, держа в уме промежуточную сумму: 368 + 457 = 700 + 110 + 15 = 825.|Или прибавляйте второе число по частям: 368 + 400 = 768, 768 + 50 = 818, 818 + 7 = 825.',
  '<b>368 + 457</b><br/>300 + 400 = 700<br/>60 + 50 = 110<br/>8 + 7 = 15<br/>700 + 110 + 15 = <b>825</b>'),
(58, 8, 1, 0, 3, 'Dividing by 5', 'Dividere per 5', 'Diviser par 5', 'Dividir por 5', 'Деление на 5', 'Dividieren durch 5',
  'Dividir entre 5', 'Dzielenie przez 5', 'Dalīšana ar 5', '除以5', '除以5', '5로 나누기', 'การหารด้วย 5', 'Membagi dengan 5',
  'القسمة على 5', '5''e bölme', 'Delen door 5', 'Ділення на 5',
  '<b>Dividing by 5</b> is doubling and dividing by 10, because 5 = 10 ÷ 2.|135 ÷ 5 = 270 ÷ 10 = 27.|2340 ÷ 5 = 4680 ÷ 10 = 468.',
  '<b>Разделить на 5</b> — то же, что удвоить и разделить на 10, ведь 5 = 10 ÷ 2.|135 ÷ 5 = 270 ÷ 10 = 27.|2340 ÷ 5 = 4680 ÷ 10 = 468.',
  '<b>135 ÷ 5</b> = 270 ÷ 10 = <b>27</b><br/><b>2340 ÷ 5</b> = 4680 ÷ 10 = <b>468</b>'),
(30, 10, 1, 0, 3, 'Percent of a number', 'Percentuale di un numero', 'Pourcentage d''un nombre', 'Porcentagem de um número',
  'Процент от числа', 'Prozent von einer Zahl', 'Porcentaje de un número', 'Procent z liczby', 'Skaitļa procenti',
  '求一个数的百分之几', '求一個數的百分之幾', '수의 백분율 구하기', 'ร้อยละของจำนวน', 'Persen dari suatu bilangan',
  'النسبة المئوية من عدد', 'Bir sayının yüzdesi', 'Procent van een getal', 'Відсоток від числа',
  '<b>10%</b> of a number is the number divided by 10: 10% of 340 = 34.|<b>50%</b> is half, <b>25%</b> is half of the half, <b>20%</b> is 10% doubled, <b>5%</b> is half of 10%: 25% of 160 = 40, 20% of 340 = 68.|<b>To add or take away a percentage</b>, find it first: 240 + 15% = 240 + 24 + 12 = 276.',
  '<b>10%</b> от числа — это число, делённое на 10: 10% от 340 = 34.|<b>50%</b> — половина, <b>25%</b> — половина половины, <b>20%</b> — удвоенные 10%, <b>5%</b> — половина от 10%: 25% от 160 = 40, 20% от 340 = 68.|<b>Чтобы прибавить или отнять процент</b>, сначала найдите его: 240 + 15% = 240 + 24 + 12 = 276.',
  '<b>340 × 10%</b> = 340 ÷ 10 = <b>34</b><br/><b>160 × 25%</b> = 160 ÷ 2 ÷ 2 = <b>40</b><br/><b>240 + 15%</b> = 240 + 24 + 12 = <b>276</b>'),
(31, 11, 1, 1, 3, 'Square root of a perfect square', 'Radice quadrata di un quadrato perfetto', 'Racine carrée d''un carré parfait',
  'Raiz quadrada de um quadrado perfeito', 'Корень из точного квадрата', 'Wurzel aus einer Quadratzahl',
  'Raíz cuadrada de un cuadrado perfecto', 'Pierwiastek z kwadratu liczby', 'Kvadrātsakne no pilna kvadrāta', '完全平方数的平方根',
  '完全平方數的平方根', '완전제곱수의 제곱근', 'รากที่สองของกำลังสองสมบูรณ์', 'Akar kuadrat dari bilangan kuadrat',
  'الجذر التربيعي للمربع الكامل', 'Tam karenin karekökü', 'Wortel uit een kwadraat', 'Корінь з точного квадрата',
  '<b>The last digit</b> of a perfect square tells the last digit of its root: 1 → 1 or 9, 4 → 2 or 8, 9 → 3 or 7, 6 → 4 or 6, 5 → 5, 0 → 0.|<b>The tens of the root:</b> drop the last two digits and find the largest square not above what is left.|√2809: 25 ≤ 28 &lt; 36, so the root is 53 or 57; 55 × 55 = 3025 is more than 2809, so it is 53.',
  '<b>Последняя цифра</b> точного квадрата подсказывает последнюю цифру корня: 1 → 1 или 9, 4 → 2 или 8, 9 → 3 или 7, 6 → 4 или 6, 5 → 5, 0 → 0.|<b>Десятки корня:</b> отбросьте две последние цифры и найдите наибольший квадрат, не превышающий остаток.|√2809: 25 ≤ 28 &lt; 36, значит корень 53 или 57; 55 × 55 = 3025 больше 2809, поэтому корень 53.',
  '<b>√2809</b><br/>…9 → 3 / 7<br/>5 × 5 = 25 ≤ 28 &lt; 36 = 6 × 6 → 5…<br/>55 × 55 = 3025 &gt; 2809 → <b>53</b>');

-- levels 1-3 of every trick
INSERT INTO formula (contentId, level, condition, formula, score, timeLimit, rangeLimit) VALUES
(83, 1, 'a=random[2:5]!b=random[2:9]', 'a|*|b', 1, '20,30,40', NULL),
(83, 2, 'a=random[6:9]!b=random[2:9]', 'a|*|b', 1, '25,35,50', NULL),
(83, 3, 'a=random[2:9]!b=random[2:9]!c=a|*|b', 'c|/|b', 2, '30,40,60', NULL),
(88, 1, 'a=random[11:19]!b=random[2:5]', 'a|*|b', 2, '30,45,60', NULL),
(88, 2, 'a=random[11:19]!b=random[6:9]', 'a|*|b', 3, '40,60,80', NULL),
(88, 3, 'a=random[11:19]!b=random[11:19]', 'a|*|b', 4, '60,90,120', NULL),
(48, 1, 'x=random[1:8]!z=9|-|x!y=random[1:z]!t=x|*|10!a=t|+|y', 'a|*|11', 1, '25,35,50', NULL),
(48, 2, 'x=random[1:9]!w=10|-|x!y=random[w:9]!t=x|*|10!a=t|+|y', 'a|*|11', 2, '35,50,70', NULL),
(48, 3, 'a=random[100:999]', 'a|*|11', 3, '60,90,120', '1100|10989'),
(57, 1, 'a=random[3:19]', 'a|*|5', 1, '20,30,40', NULL),
(57, 2, 'a=random[21:99]', 'a|*|5', 2, '30,45,60', '105|495'),
(57, 3, 'a=random[101:999]', 'a|*|5', 3, '50,70,100', '505|4995'),
(60, 1, 'a=random[11:29]', 'a|*|9', 1, '25,35,50', NULL),
(60, 2, 'a=random[21:99]', 'a|*|9', 2, '35,50,70', '189|891'),
(60, 3, 'a=random[101:999]', 'a|*|9', 3, '60,90,120', '909|8991'),
(49, 1, 'a=random[1:9]!x=a|*|10|+|5', 'x|*|x', 2, '30,45,60', NULL),
(49, 2, 'a=random[10:19]!x=a|*|10|+|5', 'x|*|x', 3, '45,60,90', NULL),
(49, 3, 'a=random[20:30]!x=a|*|10|+|5', 'x|*|x', 4, '60,90,120', NULL),
(84, 1, 'a=random[95:99]!b=random[95:99]', 'a|*|b', 2, '40,60,90', NULL),
(84, 2, 'a=random[91:99]!b=random[91:99]', 'a|*|b', 3, '50,75,110', NULL),
(84, 3, 'a=random[88:99]!b=random[88:99]', 'a|*|b', 4, '60,90,130', NULL),
(20, 1, 'a=random[11:69]!b=random[9;19;29]', 'a|+|b', 1, '20,30,40', NULL),
(20, 2, 'a=random[21:99]!b=random[38;39;48;49;58;59;98;99]', 'a|+|b', 2, '30,40,60', NULL),
(20, 3, 'a=random[101:899]!b=random[98;99;198;199;298;299;398;399;498;499]', 'a|+|b', 3, '40,60,80', NULL),
(21, 1, 'a=random[31:99]!b=random[9;19;29]', 'a|-|b', 1, '25,35,50', NULL),
(21, 2, 'a=random[101:199]!b=random[38;39;48;49;58;59;98;99]', 'a|-|b', 2, '35,50,70', NULL),
(21, 3, 'a=random[1001:1999]!b=random[198;199;298;299;398;399;498;499;998;999]', 'a|-|b', 3, '50,70,100', NULL),
(9, 1, 'a=random[100:499]!b=random[100:499]', 'a|+|b', 2, '40,60,80', NULL),
(9, 2, 'a=random[100:999]!b=random[100:999]', 'a|+|b', 3, '50,70,100', NULL),
(9, 3, 'a=random[500:999]!b=random[500:999]', 'a|+|b', 4, '60,90,120', NULL),
(58, 1, 'a=random[2:20]!c=a|*|5', 'c|/|5', 1, '20,30,40', NULL),
(58, 2, 'a=random[21:99]!c=a|*|5', 'c|/|5', 2, '30,45,60', NULL),
(58, 3, 'a=random[101:999]!c=a|*|5', 'c|/|5', 3, '50,70,100', '101|999'),
(30, 1, 'x=random[2:99]!a=x|*|10', 'a|*%|10', 1, '20,30,40', NULL),
(30, 2, 'b=random[10;20;25;50]!x=random[2:20]!a=x|*|20', 'a|*%|b', 2, '35,50,70', NULL),
(30, 3, 'b=random[5;10;15;20;25;50]!x=random[2:20]!a=x|*|20', 'a|+%|b', 3, '50,70,100', NULL),
(31, 1, 'a=random[2:12]!x=a|*|a', 'sqrt[x]', 1, '20,30,40', NULL),
(31, 2, 'a=random[13:30]!x=a|*|a', 'sqrt[x]', 2, '35,50,70', NULL),
(31, 3, 'a=random[31:99]!x=a|*|a', 'sqrt[x]', 3, '50,70,100', NULL);

-- the diagram of trick 48 (@img11): 43 × 11 = 4 (4 + 3) 3 = 473
INSERT INTO image (id, data) VALUES ('11', '<svg xmlns="http://www.w3.org/2000/svg" width="320" height="170" viewBox="0 0 320 170">
<rect width="320" height="170" rx="8" fill="#ffffff"/>
<text x="160" y="34" font-family="sans-serif" font-size="26" text-anchor="middle" fill="#37474f">43 × 11</text>
<rect x="30" y="56" width="70" height="46" rx="6" fill="#bbdefb"/>
<rect x="125" y="56" width="70" height="46" rx="6" fill="#ffe0b2"/>
<rect x="220" y="56" width="70" height="46" rx="6" fill="#bbdefb"/>
<g font-family="sans-serif" font-size="24" text-anchor="middle" fill="#263238">
<text x="65" y="87">4</text><text x="160" y="87">4+3</text><text x="255" y="87">3</text></g>
<path d="M65 102 L65 118 M160 102 L160 118 M255 102 L255 118" stroke="#90a4ae" stroke-width="2"/>
<text x="160" y="154" font-family="sans-serif" font-size="30" font-weight="bold" text-anchor="middle" fill="#2e7d32">473</text>
</svg>');
