CREATE TABLE dua (dua_id INTEGER PRIMARY KEY, dua_heading_eng TEXT NOT NULL);
CREATE TABLE each_dua (eachdua_id INTEGER PRIMARY KEY, dua_id INTEGER NOT NULL REFERENCES dua (dua_id), dua_arabic TEXT NOT NULL, fav INTEGER NOT NULL DEFAULT 0);
INSERT INTO dua VALUES (1, 'Upon waking up');
INSERT INTO dua VALUES (2, 'Before sleeping');
INSERT INTO dua VALUES (3, 'Entering the mosque');
INSERT INTO each_dua VALUES (1, 1, 'الْحَمْدُ لِلَّهِ الَّذِي أَحْيَانَا بَعْدَ مَا أَمَاتَنَا وَإِلَيْهِ النُّشُورُ', 1);
INSERT INTO each_dua VALUES (2, 1, 'لَا إِلَهَ إِلَّا اللَّهُ وَحْدَهُ لَا شَرِيكَ لَهُ', 1);
INSERT INTO each_dua VALUES (3, 2, 'بِاسْمِكَ اللَّهُمَّ أَمُوتُ وَأَحْيَا', 0);
INSERT INTO each_dua VALUES (4, 3, 'اللَّهُمَّ افْتَحْ لِي أَبْوَابَ رَحْمَتِكَ', 1);
